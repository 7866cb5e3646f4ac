package com.quanelix.jpeg2000;

import Snow.Dib;
import Snow.SimpleFileIOBridge;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.jpeg2000.jj2000.j2k.encoder.SnowEncoder;

final class J2kSaver
{
    
    //Encodes the image as JPEG 2000 and returns the encoder's exit code
    static int encode(SnbdFileio iHand,Dib dib, Snowbnd snb) 
    {
        SnowEncoder   j2kEncoder;
        int       exitCode;
        
        // Each call builds a fresh encoder around iHand, so no encoder state carries over between
        // calls.
        j2kEncoder = new SnowEncoder(snb,dib,new SimpleFileIOBridge(iHand));
        exitCode = j2kEncoder.run();
        
        return(exitCode);
    }
    
    
}

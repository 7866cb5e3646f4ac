/*
 * Checks a password against a PDF's standard security handler, derives the file encryption key,
 * and then uses that key to decrypt each object's strings and streams. authenticate reads /Encrypt
 * from the trailer and fills the PdfContext fields encryption, encryptionRevision, encryptKey,
 * encryptKeyLen, useAes and modifyAllowed. For revisions 5 and 6 it hands off to loadAes256Keys;
 * for lower revisions it builds an MD5/RC4 key and checks it against /U. decryptBuffer and its
 * wrappers read those fields, so they depend on authenticate having run first. They pick RC4 or
 * AES-128 with a per-object key, or AES-256 with the file key itself.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PdfEncryption
{
  /**Scrambles the first 16 bytes of the data using rc4.
   *@param data
   *@param data_len
   *@param key
   *@param key_len
   */
   static void rc4Scramble(byte[] data, int data_len, byte[] key, int key_len)
    {
    // A fresh RC4 state is made for each call, so every scramble starts from a newly keyed stream,
    // whatever came before.
    IndexRange rc4 = pdfparse.newRC4KEY();
       Rc4Cipher.initKey(rc4,key,key_len);
       // Only the first 16 bytes of data are transformed, whatever data_len says; the caller's
       // buffer is changed in place.
       Rc4Cipher.crypt(rc4,data,0,16);
       J2C.pdfFree(rc4);
    }
   //returns -44 on error, 0 on success
   static int verifyPasswordHash(byte[] userKey, byte[] fileKey, int keyLen, byte[] docId, int docIdLen)
    {
    int i,j;
       Md5Context md5;
       byte[] computedHash;
    int result;
    // The work copy holds all 32 bytes of U, but only its first 16 bytes are scrambled and
    // compared below.
    byte[] rc4Key = J2C.newByteArray(32);
    byte[] scrambleKey = J2C.newByteArray(32);
       J2C.arraycopy(userKey,0,rc4Key,0,32);
       //decrypt
    for (i = 19; i >= 0; i--)
        {
         // Each pass keys RC4 with every file key byte XORed by the pass number; keyLen must not
         // exceed 32, the size of scrambleKey.
         for (j = 0; j < keyLen; j++)
           scrambleKey[j] = (byte)(fileKey[j] ^ i);
         // Passes run from 19 down to 0, 20 in all. Because RC4 XORs a keystream, applying the
         // same key again restores the data, so this order undoes scrambles made with keys 0 up to
         // 19.
         rc4Scramble(rc4Key,32,scrambleKey,keyLen);
        }//for i
    //now check
    computedHash = J2C.newByteArray(32);
    // The expected value is MD5 of the 32-byte pad followed by docIdLen bytes of the document ID.
    md5 = pdfparse.newMD5_CTX();
    Md5Digest.init(md5);
    Md5Digest.update(md5,pdfparse.passwordPad,32);
    Md5Digest.update(md5,docId,docIdLen);
    Md5Digest.finish(md5,computedHash);
    result=0;
    // Only the first 16 bytes count; any mismatch gives -44 and stops the scan, and equality gives
    // 0.
    for (i = 0; i < 16; i++)
        if (rc4Key[i] != computedHash[i])
            {
             result = -44;
             break;
            }
       J2C.pdfFree(rc4Key);
       J2C.pdfFree(scrambleKey);
       J2C.pdfFree(computedHash);
       J2C.pdfFree(md5);
       return result;
    }
   //authenticates with an empty password
   static final int authenticateEmptyPassword(PdfContext p, GlyphState trailer) throws IOException
       { return authenticate(p, trailer, null, null); }
   //returns -44 if the password is wrong, 0 on success or if the file is not encrypted
   static final int authenticate(PdfContext p, GlyphState trailer, byte[] pass,
                byte[] userPW) throws IOException
   {
    GlyphState enObj = null; //encrypt object
    GlyphState trailerObj;
    int result;
    PDF_KEY encryptKey = pdfparse.newPdfKey();
    int count;
    byte[] oEntry=null,uEntry=null,permissions=null,ID=null,hash=null,test=null;
    int pLen=0,IDLen=0;
    boolean encryptMetadata=true;
    Md5Context md5;
    IndexRange rc4;
    // The flag is cleared first, so it reflects only what this call finds.
    p.encryption = 0;
       trailerObj = trailer;
       // The /Encrypt value, either a reference or an inline dictionary, is parsed from the
       // trailer into encryptKey, which is then reused as the scratch holder for every later
       // entry.
       result = PDFCommon.parseObject(p,null,0,trailerObj,"/Encrypt",encryptKey,false,0);
    if (result < 0 || !PDFCommon.matchesAt(encryptKey.data, 0, -1, "null"))
        {
            p.encryption = 0;
            J2C.pdfFree(trailerObj);
            PDFCommon.pdfFreePdfKey(encryptKey);
            return 0;
        }
    //else load all the object data and get stuff out of 'xref' array
       p.encryption = 1;
    // For an indirect reference, the object number is parsed from the start of the reference text
    // and resolved through the xref; a number of 0 or less sets result to -32 and leaves enObj
    // null.
    if (encryptKey.type == PDFCommon.KEY_REF) //indirect reference
        {
        count=PDFCommon.parseInt(encryptKey.data,encryptKey.length,0);
        if (count > 0)
            enObj = PdfXrefSection.pdfGetOffset(p, count);
        else result = -32;
        }
       else {
               //the dictionary itself is held in memory
               enObj = new GlyphState(0);
               enObj.data = encryptKey.data;
               enObj.other = encryptKey.length;
               enObj.alloc = true;
             }
    // encryptKey.data is released before each new lookup, and the returned value (null) is stored
    // so that a stale buffer is never read.
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    // A negative /R value or one above 6 turns encryption off and returns -44.
    if ((p.encryptionRevision = PDFCommon.parseObjectAsInt(p,null,0,enObj,"/R",encryptKey,false)) < 0 ||
        p.encryptionRevision > 6)
        {
            p.encryption = 0;
            PDFCommon.pdfFreePdfKey(encryptKey);
            J2C.pdfFree(trailerObj);
            return -44;
        }
       // O and U each hold 32 bytes, ID takes up to 40 decoded bytes, hash takes one 16-byte MD5
       // digest, and test holds the 32-byte padded password.
       oEntry = PDFCommon.pdfNew(40);
    uEntry = PDFCommon.pdfNew(40);
    permissions = PDFCommon.pdfNew(4);
    ID = PDFCommon.pdfNew(40);
    hash = PDFCommon.pdfNew(16);
       test = PDFCommon.pdfNew(32);
    // Revisions 5 and 6 return whatever loadAes256Keys gives, and the MD5/RC4 derivation below is
    // skipped for them.
    if (p.encryptionRevision >= 5) {
        return PdfEncryption.loadAes256Keys(p,
            enObj, p.encryptionRevision, pass, userPW);
    }
    // The code assumes pass has at most 32 bytes, since test holds 32.
    if (pass != null) {
        J2C.arraycopy(pass,0,test,0,pass.length);
        pLen = pass.length;
    }
    // The padded password is pLen password bytes followed by 32 - pLen pad bytes; a 6-byte
    // password gets 26 pad bytes, and a null one gets the whole pad.
    J2C.arraycopy(pdfparse.passwordPad,0,test,pLen,32-pLen);
    md5 = pdfparse.newMD5_CTX();
    rc4 = pdfparse.newRC4KEY();
    Md5Digest.init(md5);
    // The key digest takes, in order, the padded password, O, the four P bytes, the ID and, in one
    // case, four 0xFF bytes. Changing this order changes the key.
    Md5Digest.update(md5,test,32);
    J2C.pdfFree(test);
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    PDFCommon.parseObject(p,null,0,enObj,"/O",encryptKey,false,0);
    decodeString(encryptKey);
    // An /O entry that yields no data is treated as "not encrypted": every buffer is freed and 0
    // is returned.
    if (encryptKey.data == null) //file is not encrypted
        {
         p.encryption = 0;
         PDFCommon.pdfFreePdfKey(encryptKey);
         J2C.pdfFree(trailerObj);
         PDFCommon.pdfFreeBytes(rc4);
         PDFCommon.pdfFreeBytes(md5);
         PDFCommon.pdfFreeBytes(oEntry);
         PDFCommon.pdfFreeBytes(uEntry);
         PDFCommon.pdfFreeBytes(permissions);
         PDFCommon.pdfFreeBytes(ID);
         PDFCommon.pdfFreeBytes(hash);
         return 0;
        }
    // O is cut to 32 bytes or filled with pad bytes; a 20-byte O gets 12 pad bytes appended.
    J2C.arraycopy(encryptKey.data,0,oEntry,0,encryptKey.length > 32 ? 32 : encryptKey.length);
    if (encryptKey.length < 32)
        J2C.arraycopy(pdfparse.passwordPad,0,oEntry,encryptKey.length,32-encryptKey.length);
    Md5Digest.update(md5,oEntry,32);
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    PDFCommon.parseObject(p,null,0,enObj,"/P",encryptKey,false,0);
    // A missing /P also turns encryption off and returns 0, after which no decryption key exists.
    if (encryptKey.data == null) //no /P entry in encryption dictionary
        {
            p.encryption = 0;
            PDFCommon.pdfFreePdfKey(encryptKey);
            J2C.pdfFree(trailerObj);
            return 0;
        }
    count = PDFCommon.parseInt(encryptKey.data,encryptKey.length,0);
    // For revisions 2 and 3, bit value 8 of /P decides modifyAllowed.
    if (p.encryptionRevision == 2 || p.encryptionRevision == 3) p.modifyAllowed = (count & 8) > 0;
    // P goes into the digest as 4 little-endian bytes; for example -4 (0xFFFFFFFC) becomes FC FF
    // FF FF. The arithmetic shifts are harmless because every byte is masked.
    permissions[0] = (byte)(count & 255);
    count >>= 8;
    permissions[1] = (byte)(count & 255); //permissions
    count >>= 8;
    permissions[2] = (byte)(count & 255);
    count >>= 8;
    permissions[3] = (byte)(count & 255);
    Md5Digest.update(md5,permissions,4);
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    //get ID
    count = PDFCommon.parseObject(p,null,0,trailerObj,"/ID", encryptKey,false,0);
    // The trailer is no longer needed once /ID has been looked up, so it is released here.
    J2C.pdfFree(trailerObj);
    if (count >= 0)
        {
        // The scan starts at offset 1, skipping the first byte of the /ID value, and the first
        // string found is decoded into ID, up to 40 bytes.
        count = PDFCommon.skipWhitespace(encryptKey.data,encryptKey.length,1);
        IDLen = PDFCommon.decodeStringAt(encryptKey.data,encryptKey.length,count,ID,40,0);
        count++;
        // The same IDLen bytes are later passed to verifyPasswordHash. A missing /ID leaves IDLen
        // at 0 and adds nothing to the digest.
        Md5Digest.update(md5,ID,IDLen);
    }
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    PDFCommon.parseObject(p,null,0,enObj,"/V",encryptKey,false,0);
    // Only revision 4 reaches this block, since 5 and up have already returned.
    if (p.encryptionRevision > 3 && p.encryptionRevision < 5)
        {
        encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
        //the method of the standard crypt filter: /CF << /StdCF << /CFM ... >> >>
        if (PDFCommon.parseObject(p,null,0,enObj,"/CF",encryptKey,true,0) >= 0 &&
            PDFCommon.parseObject(p,encryptKey.data,encryptKey.length,null,"/StdCF",encryptKey,true,0) >= 0 &&
            PDFCommon.parseObject(p,encryptKey.data,encryptKey.length,null,"/CFM",encryptKey,true,0) >= 0)
            if (encryptKey.data != null)
                {
                if (!PDFCommon.matchesAt(encryptKey.data, 0, -1, "/V2"))
                    p.useAes = false;
                else if (PDFCommon.matchesAt(encryptKey.data, 0, -1, "/AESV2"))
                    return -44;
                else p.useAes = true;
                }
        encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
        count = PDFCommon.parseObject(p,null,0,enObj,"/EncryptMetadata",encryptKey,false,0);
        if (count >= 0 && encryptKey.data != null)//exists
            encryptMetadata = PDFCommon.matchesAt(encryptKey.data, 0, -1, "false");
        // When encryptMetadata ends up false, four 0xFF bytes are hashed after the ID and before
        // the digest is finished.
        if (!encryptMetadata)
            {
             permissions[0] = permissions[1] =
             permissions[2] = permissions[3] = -1;
             Md5Digest.update(md5,permissions,4);
            }
        }
    Md5Digest.finish(md5,hash);
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    // /Length is read as a bit count; without it 40 bits are assumed.
    count = PDFCommon.parseObject(p,null,0,enObj,"/Length",encryptKey,false,0);
    if (count >= 0 && encryptKey.data != null) //exists
        count = PDFCommon.parseInt(encryptKey.data,encryptKey.length,0);
       else count = 40;
       //convert bits to bytes
    p.encryptKeyLen = count / (count < 40 ? 1 : 8);
    //revision 3 and up rehash the key 50 more times
    if (p.encryptionRevision >= 3)
        {
         for (count = 0; count < 50; count++)
            {
             // Each round hashes only the first encryptKeyLen bytes of the previous digest, so a
             // 5-byte key rehashes 5 bytes and a 16-byte key the whole digest.
             Md5Digest.init(md5);
             Md5Digest.update(md5,hash,p.encryptKeyLen);
             Md5Digest.finish(md5,hash);
            } //for count
        } //if
    // encryptKeyLen must be at most 16, because both hash and this key buffer are 16 bytes.
    p.encryptKey = J2C.newByteArray(16);
    J2C.arraycopy(hash,0,p.encryptKey,0,p.encryptKeyLen);  //got encryption key
    encryptKey.data = (byte[])J2C.pdfFree(encryptKey.data);
    PDFCommon.parseObject(p,null,0,enObj,"/U",encryptKey,false,0);
    decodeString(encryptKey);
    // uLen is clamped to between 0 and 32 and to the real data size, so a short or missing /U is
    // filled from the pad.
    int uLen = encryptKey.data == null ? 0 :
        Math.max(0, Math.min(Math.min(encryptKey.length, encryptKey.data.length), 32));
    if (uLen > 0)
        J2C.arraycopy(encryptKey.data,0,uEntry,0,uLen);
    if (uLen < 32)
        J2C.arraycopy(pdfparse.passwordPad,0,uEntry,uLen,32-uLen);
    //we now have encryption key and the special "U" value stored in the
    //file. Computed hash and U value must match
    if (p.encryptionRevision == 2)
        {
         // Revision 2 RC4-decrypts the whole padded U with the file key and accepts the password
         // only if the first eight bytes equal the fixed sequence below.
         Rc4Cipher.initKey(rc4,hash,p.encryptKeyLen);
       //uEntry contains the value to decrypt, and returns decrypted result
         Rc4Cipher.crypt(rc4,uEntry,0,32);
    if (uEntry[0] != 0x28 || uEntry[1] != (byte)0xbf || uEntry[2] != 0x4e ||
        uEntry[3] != 0x5e || uEntry[4] != 0x4e || uEntry[5] != 0x75 ||
        uEntry[6] != (byte)0x8a || uEntry[7] != 0x41)
        result = -44;
       else result = 0;
        } //if
    else result = PdfEncryption.verifyPasswordHash(uEntry,p.encryptKey,p.encryptKeyLen,ID,IDLen);
    // The cleanup order does not matter, but every buffer allocated above is released before
    // returning.
    if (enObj != null) J2C.pdfFree(enObj);
    PDFCommon.pdfFreeBytes(rc4);
    PDFCommon.pdfFreeBytes(md5);
       PDFCommon.pdfFreeBytes(oEntry);
    PDFCommon.pdfFreeBytes(uEntry);
    PDFCommon.pdfFreeBytes(permissions);
    PDFCommon.pdfFreeBytes(ID);
    PDFCommon.pdfFreeBytes(hash);
       PDFCommon.pdfFreePdfKey(encryptKey);
       return result;
    }
   /** Replaces a string value in key, "(...)" or "<...>", by the bytes it holds; returns them. */
   private static byte[] decodeString(PDF_KEY key)
   {
    // Names, numbers, dictionaries and missing values are returned untouched; only KEY_STRING
    // values are decoded.
    if (key.data == null || key.type != PDFCommon.KEY_STRING) return key.data;
    // The decoded bytes are never more than the literal or hex text they come from, so key.length
    // is enough room. The key's data and length are both replaced.
    byte[] out = new byte[key.length];
    key.length = PDFCommon.decodeStringAt(key.data,key.length,0,out,out.length,0);
    return key.data = out;
   }
   static final int lookupEncryptEntry(PdfContext parser, byte[] token, int n, GlyphState xRefObj, String tokenName,PDF_KEY key,boolean mustWork, int encryptObjNum) throws IOException
   {
    // A thin pass-through to PDFCommon.parseObject with the same arguments and return value.
    return PDFCommon.parseObject(parser,token,n,xRefObj,tokenName,key,mustWork,encryptObjNum);
   }
    static final boolean arraysEqual(byte[] A,byte[] B)
        {
        // Arrays of different lengths are unequal at once, so a 32-byte hash never matches a
        // shorter one; null arguments are not handled.
        if (A.length != B.length) return false;
        for (int i=0; i < A.length; i++) {
            if (A[i] != B[i]) return false;
        }
        return true;

        }

    private static final byte[] unwrapFileKeyR6(byte[] userPW,
                                  byte[] vKeySalt, byte[] encryptedKey,
                                  int[] result) {
    int j=0;
    byte[] iv = null, encryptedFileKey = null;
    //input is the password (which may be null) followed by the 8-byte key salt
    if (userPW != null) j+=userPW.length;
    encryptedFileKey = null;
    iv = new byte[16];
    byte[] inputBytes=new byte[8+j];
    if (userPW != null) {
    J2C.arraycopy(userPW, 0, inputBytes, 0,userPW.length);
    J2C.arraycopy(vKeySalt, 0,inputBytes , userPW.length,8);
    }
    else J2C.arraycopy(vKeySalt, 0,inputBytes , 0,8);
    // The revision 6 iterated hash turns the input into a 32-byte key for AES-256.
    byte[] intermediateKey=PdfEncryption.hashR6(inputBytes, userPW, null);
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    /*
    * The AES-256 key to decrypt the file encryption key,
    * a zero IV, cipher block chaining mode (CBC) with no padding
    */
    SecretKeySpec skeySpec = new SecretKeySpec(intermediateKey,
        "AES");

    try {
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/CBC/NOPADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        // /UE is typically 32 bytes, two AES blocks, so with no padding the result is the 32-byte
        // file key; data that is not a multiple of 16 bytes throws.
        encryptedFileKey = cipher.doFinal(encryptedKey);
        return encryptedFileKey;
    }
    catch (Exception e) {
    // A key-size policy failure is reported as -45 through result[0]; any other failure just
    // returns null and leaves result[0] unchanged.
    if (e.getMessage().startsWith("Illegal key size")) result[0] = -45;
    return null;
    }
    }
    static final byte[] unwrapFileKeyR5(byte[] userPW, byte[] vKeySalt, byte[] encryptedKey, int[] result) {
    int j=0;
    byte[] encryptedFileKey = null, iv = null;
    //input is the password (which may be null) followed by the 8-byte key salt
    if (userPW != null) j+=userPW.length;
    encryptedFileKey = null;
    iv = new byte[16];
    byte[] inputBytes=new byte[8+j];
    if (userPW != null) {
    J2C.arraycopy(userPW, 0, inputBytes, 0,userPW.length);
    J2C.arraycopy(vKeySalt, 0,inputBytes , userPW.length,8);
    }
    else J2C.arraycopy(vKeySalt, 0,inputBytes , 0,8);
    // Revision 5 uses a single SHA-256 of password plus key salt as the 32-byte AES-256 key,
    // instead of the iterated hash.
    byte[] intermediateKey=PdfEncryption.sha256(inputBytes);
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    /*
    * The AES-256 key to decrypt the file encryption key,
    * a zero IV, cipher block chaining mode (CBC) with no padding
    */
    SecretKeySpec skeySpec = new SecretKeySpec(intermediateKey,
        "AES");

    try {
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/CBC/NOPADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        encryptedFileKey = cipher.doFinal(encryptedKey);
        return encryptedFileKey;
    }
    catch (Exception e) {
    if (e.getMessage().startsWith("Illegal key size")) result[0] = -45;
    return null;
    }
    }

    static final byte[] recoverFileKeyAes256(byte[] userPW, byte[]  ownerKeySalt, byte[] intermediateOwnerKeySalt,
                                   byte[]  userKeyHash, byte[] ownerKeyHash,
                                   byte[] userKeySalt, byte[] intermediateUserKeySalt,
                                   byte[] ownerEncryptedFileKey, byte[] userEncryptedFileKey,
                                   byte[] perms) {
        byte[] encryptedFileKey = null;
        int[] result = {0};
       byte[] vKeySalt;
       vKeySalt=new byte[8];
       // The validation salt is the first 8 bytes of userKeySalt; the unwrap below uses the
       // separate key salt.
       J2C.arraycopy(userKeySalt, 0, vKeySalt, 0, 8);
       // If SHA-256 of the salt alone matches the /U hash, the empty user password is valid and
       // the file key is unwrapped with it.
       if (arraysEqual(sha256(vKeySalt),userKeyHash)) { //try empty user password first
        encryptedFileKey = PdfEncryption.unwrapFileKeyR5(null, intermediateUserKeySalt, userEncryptedFileKey, result);
       }
       // The -45 code from unwrapFileKeyR5 is turned into a console message only; the method still
       // goes on.
       if (result[0] == -45)
        System.out.println("256 bit encrypted PDF limited by Java policy");
       // Without a password, the result of the empty-password attempt is returned, which is null
       // if it failed.
       if (userPW == null) return encryptedFileKey;
       // A non-empty password is hashed as its bytes followed by the 8 validation salt bytes; a
       // match returns its unwrapped key directly.
       vKeySalt=new byte[userPW.length+8];
       J2C.arraycopy(userPW,0,vKeySalt,0,userPW.length);
       J2C.arraycopy(userKeySalt, 0, vKeySalt, userPW.length, 8);
       if (arraysEqual(sha256(vKeySalt), userKeyHash)) { //try user password
          return PdfEncryption.unwrapFileKeyR5(userPW, intermediateUserKeySalt, userEncryptedFileKey, result);
        }

       // When the password does not match, the empty-password key, if any, is returned instead.
       return encryptedFileKey;
          }
    static final byte[] recoverUserFileKeyRev6(byte[] userPW, byte[]  ownerKeySalt, byte[] intermediateOwnerKeySalt,
                                   byte[]  userKeyHash, byte[] ownerKeyHash,
                                   byte[] userKeySalt, byte[] intermediateUserKeySalt,
                                   byte[] ownerEncryptedFileKey, byte[] userEncryptedFileKey,
                                   byte[] perms) {
        byte[] encryptedFileKey = null;
        int[] result = {0};
       byte[] vKeySalt=new byte[8];
       J2C.arraycopy(userKeySalt, 0, vKeySalt, 0, 8);
       // Revision 6 accepts only the empty user password here; userPW is never used.
       if (arraysEqual(PdfEncryption.hashR6(vKeySalt, null, null),userKeyHash)) { //try empty user password
          encryptedFileKey = PdfEncryption.unwrapFileKeyR6(null, intermediateUserKeySalt, userEncryptedFileKey, result);
        }
    return encryptedFileKey;
    }

    static final int loadAes256Keys(PdfContext parser, GlyphState encryptObject, int revision, byte[] pass,byte[] userPW)
        throws IOException {
    PDF_KEY key = pdfparse.newPdfKey();
    int result, value2, value4, strmDefVal = 0;
    byte[] ownerEncryptedFileKey=null,userEncryptedFileKey=null,perms=null;
   // /StrF and /CF/StdCF/CFM
   if (revision >= 5) {
    // A /StrF that is the name /StdCF makes this method return -44 before any keys are read.
    result =PDFCommon.parseObject(parser,null, 0, encryptObject, "/StrF", key, true, 0);
    if (result >= 0)
        if (key.type == PDFCommon.KEY_NAME) //name
            if (PDFCommon.matchesAt(key.data, 0, -1, "/StdCF"))
                return -44;

    result =PDFCommon.parseObject(parser,null, 0, encryptObject, "/CF", key, true, 0);
    if (result >= 0)
        if (key.type == PDFCommon.KEY_DICT) { //dictionary
             // The /StdCF subdictionary is parsed into its own key, so key can be reused for the
             // /CFM lookup within it.
             PDF_KEY stdCF = pdfparse.newPdfKey();
             value4 =PDFCommon.parseObject(parser,key.data, key.length, null, "/StdCF", stdCF, true, 0);
             if (value4 == 0)
                 if (PDFCommon.parseObject(parser,stdCF.data, stdCF.length, null, "/CFM", key, true, 0) >= 0)
                     if (key.type == PDFCommon.KEY_NAME)
                         if (!PDFCommon.matchesAt(key.data, 0, -1, "/AESV3"))
                             strmDefVal = 1; //AESV3 crypt filter
        }
   }

    //Get keys
    result =PDFCommon.parseObject(parser,null, 0, encryptObject,
        "/O", key, true, 0);
    decodeString(key);
    // /O must decode to at least 48 bytes: a 32-byte hash at 0..31, a validation salt at 32..39
    // and a key salt at 40..47.
    if (result >= 0)
        if (key.length >= 48 && key.data != null && key.data.length >= 48)
        {
        byte[] ownerKeySalt = new byte[8];
        J2C.arraycopy(key.data,32,ownerKeySalt,0,8);
        byte[] intermediateOwnerKeySalt=new byte[8];
        J2C.arraycopy(key.data,40,intermediateOwnerKeySalt,0,8);
        byte[] ownerKeyHash=new byte[32];
        J2C.arraycopy(key.data,0,ownerKeyHash,0,32);
        // /U must have the same 48-byte layout, or the method returns -44.
        if (PDFCommon.parseObject(parser,null, 0, encryptObject,
            "/U", key, true, 0) < 0 || decodeString(key) == null ||
            key.length < 48 || key.data.length < 48)
            return -44;
        byte[] userKeySalt = new byte[8];
        J2C.arraycopy(key.data,32,userKeySalt,0,8);
        byte[] intermediateUserKeySalt=new byte[8];
        J2C.arraycopy(key.data,40,intermediateUserKeySalt,0,8);
        byte[] userKeyHash=new byte[32];
        J2C.arraycopy(key.data,0,userKeyHash,0,32);
        // /OE, /UE and /Perms are optional; each one missing or empty leaves its array null, and a
        // null /UE makes the unwrap fail.
        value2 =PDFCommon.parseObject(parser, null, 0, encryptObject,
            "/OE", key, true, 0);
    decodeString(key);
        if (value2 >= 0)
            if (key.length > 0)
                {
                 ownerEncryptedFileKey = new byte[key.length];
                 J2C.arraycopy(key.data,0,ownerEncryptedFileKey,0,key.length);
                }
        value2 =PDFCommon.parseObject(parser, null, 0, encryptObject,
            "/UE", key, true, 0);
    decodeString(key);
        if (value2 >= 0)
            if (key.length > 0)
               {
                userEncryptedFileKey = new byte[key.length];
                J2C.arraycopy(key.data,0,userEncryptedFileKey,0,key.length);
               }
        value2 =PDFCommon.parseObject(parser, null, 0, encryptObject,
            "/Perms", key, true, 0);
    decodeString(key);
        if (value2 >= 0)
            if (key.length > 0)
               {
                perms = new byte[key.length];
                J2C.arraycopy(key.data,0,perms,0,key.length);
               }
        // Revision 5 checks passwords with plain SHA-256; every other revision that reaches here
        // uses the revision 6 routine.
        if (revision == 5) //validate with SHA-256
            parser.encryptKey=PdfEncryption.recoverFileKeyAes256(userPW,
            ownerKeySalt,intermediateOwnerKeySalt,
            userKeyHash,
            ownerKeyHash,
            userKeySalt,intermediateUserKeySalt,
            ownerEncryptedFileKey, userEncryptedFileKey, perms) ;
            else //revision 6, validate with the iterated SHA-2 hash
                {
                 //only the empty user password is checked
                 parser.encryptKey=
                    PdfEncryption.recoverUserFileKeyRev6(
                    userPW,
                    ownerKeySalt,intermediateOwnerKeySalt,
                    userKeyHash,
                    ownerKeyHash,
                    userKeySalt,intermediateUserKeySalt,
                    ownerEncryptedFileKey, userEncryptedFileKey, perms);
                }

        // encryptKeyLen becomes the unwrapped key's length, 32 for a 32-byte /UE, and this is what
        // later selects AES-256 in decryptBuffer.
        if (parser.encryptKey != null)
            {
            parser.encryptKeyLen = parser.encryptKey.length;
            return 0;
            }
        }
       // Reached when /O is short, or when no key could be unwrapped.
       return -44;
    }
   private static byte[] sha256(byte[] input)
    {
    byte[] result = null;
    try {
      // On an exception the stack trace is printed and null is returned.
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      result = md.digest(input);
      } catch (Exception e) {e.printStackTrace();}
        return result;
    }
    private static byte[] concatBytes(byte[] array1, byte[] array2) {
    byte[] result;
    // Two nulls give null, one null gives a copy of the other array, and otherwise a new array
    // holds array1 then array2; the inputs are never returned themselves.
    if (array1 == null)
        {
        if (array2 != null) {
            result = new byte[array2.length];
            J2C.arraycopy(array2, 0,result, 0,array2.length);
            return result;
        }
        return null;
    }
    else {
        if (array2 == null)
        {result = new byte[array1.length];
         J2C.arraycopy(array1, 0,result, 0,array1.length);
         }
        else {
            result = new byte[array1.length+array2.length];
            J2C.arraycopy(array1, 0,result, 0,array1.length);
            J2C.arraycopy(array2, 0,result, array1.length,array2.length);
        }
        return result;
    }
    }

    private static byte[] hashR6(byte[] input, byte[] userPW,
                                       byte[] udata) {
       int byteRange;
       byte[] hashResult=null;

       MessageDigest messageDigest=null;
       //init K = hash of the input
       byte[] k = PdfEncryption.sha256(input);
       byte[] e = null;
      int i;
         //at least 64 rounds, then until the last byte of E is not above round - 32
         for (i = 0; i < 64 || (e[e.length - 1] & 0xff) > i - 32; i++) {
         int msgLen = k.length;
         if (udata != null) {
                msgLen += udata.length;
            }
         // The block repeats (userPW, K, udata) 64 times; with a 32-byte K that is 2048 bytes, and
         // 48 or 64-byte K values give 3072 or 4096, all multiples of 16 as AES with no padding
         // requires.
         byte[] k2=new byte[msgLen * 64];
         byte[] userBytes = PdfEncryption.concatBytes(userPW, k);
         byte[] userAndData = PdfEncryption.concatBytes(userBytes,
                 udata);
         for (int j = 0,msgLen2=0; j < 64; j++, msgLen2+=msgLen) {
               J2C.arraycopy(userAndData, 0,k2,msgLen2,userAndData.length);
            }
         // The AES-128 key is the first 16 bytes of K and the IV is the next 16, so K must be at
         // least 32 bytes, which all three digests give.
         byte[] aesSkeyBytes=new byte[16];
         J2C.arraycopy(k,0,aesSkeyBytes,0,16);
         byte[] ivBytes=new byte[16];
         J2C.arraycopy(k,16,ivBytes,0,16);
         IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
         SecretKeySpec sSkey = new SecretKeySpec(aesSkeyBytes,
        "AES");
         try {
                /* encrypt K1[] with AES-128
                 CBC, key=K[0..15], iv=K[16..31] */
             Cipher cipher = null;
              cipher = Cipher.getInstance(
        "AES/CBC/NOPADDING");
              cipher.init(Cipher.ENCRYPT_MODE, sSkey, ivSpec);
              e = cipher.doFinal(k2);
         }
         catch (Exception badness) {badness.printStackTrace();}
        //first 16 bytes of E mod 3 choose the hash algorithm
       byteRange = 0;
      // The loop sums the first 16 bytes of E, as unsigned values, modulo 3; for example, sixteen
      // bytes of 1 sum to 16, giving 1 and SHA-384.
      for (int j = 0; j < 16; j++) {
        byteRange = (byteRange * 1) % 3;
        byteRange = (byteRange + (e[j] & 255 >>> 0)) % 3;
      }
      try {
         switch(byteRange) {
           case 0:
              {
                 messageDigest = MessageDigest.getInstance("SHA-256");
                 break;
              }
            case 1:
               {
                  messageDigest = MessageDigest.getInstance("SHA-384");
                  break;
               }
            case 2:
               {
                  messageDigest = MessageDigest.getInstance("SHA-512");
                  break;
               }
            default:
               {
                  System.out.println("badness");
                  break;
               }
       }
       // K becomes the chosen digest of the whole E, 32, 48 or 64 bytes long, and feeds the next
       // round.
       k = messageDigest.digest(e);
      }
       catch (Exception e2) {e2.printStackTrace();}
    }//for
     // Only the first 32 bytes of the last K are returned, even when it came from SHA-384 or
     // SHA-512.
     hashResult = new byte[32];
     J2C.arraycopy(k, 0, hashResult, 0,32);
     return hashResult;
   }

   /**
    * Returns decryptBuffer's length, which can be shorter than bufLen after AES unpadding, or -1
    * on failure.
    */
   static int decrypt(PdfContext parser, int objectNum, byte[] buf, int posn, int bufLen)
   {return decryptBuffer(parser,objectNum,buf,posn,bufLen);}
    /**
     * The returned length is discarded, so callers do not see a shortened AES result or a failure.
     */
    static void decryptString(PdfContext parser, int objectNum, byte[] buf, int posn, int bufLen)
   {decryptBuffer(parser,objectNum,buf,posn,bufLen);}
   /**
    * Decrypts the data of the stream object gs read from the file; dict (dictLen bytes) is its
    * dictionary. A cross reference stream is not encrypted and comes back as it is.
    * @return the decrypted data
    */
   static byte[] decryptStream(PdfContext parser, GlyphState gs, byte[] dict, int dictLen, byte[] raw) throws IOException
   {
    PDF_KEY type = pdfparse.newPdfKey();
    if (raw.length == 0 || (PDFCommon.parseObject(parser,dict,dictLen,null,"/Type",type,true,0) >= 0 &&
        !PDFCommon.matchesAt(type.data, 0, type.length, "/XRef")))
        return raw;
    //the object number starts the "N G obj" header at the object's offset
    byte[] header = J2C.newByteArray(32);
    // The first 32 bytes at the object's offset are read so the object number can be parsed from
    // its "N G obj" header.
    int n = PDFCommon.pdfRead(parser, gs.id, header, 0, 32);
    // Decryption works on a clone, so raw stays intact and can be returned when decryptBuffer
    // reports a negative length.
    byte[] buf = raw.clone();
    int len = decryptBuffer(parser, PDFCommon.parseInt(header, n, 0), buf, 0, buf.length);
    if (len < 0) return raw;
    // An AES result shorter than the input is trimmed to its real length; otherwise the clone is
    // returned as it is.
    return len < buf.length ? java.util.Arrays.copyOf(buf, len) : buf;
   }
   static int decryptBuffer(PdfContext parser, int objectNum, byte[] buf, int posn, int bufLen)
   {
    int generation=0;
    byte[] header = J2C.newByteArray(105);
       try {
        // Any failure while locating or reading the object header is swallowed, leaving a
        // zero-filled header, which gives generation 0 below.
        GlyphState xRefObj = PdfXrefSection.pdfGetOffset(parser,objectNum);
        PDFCommon.pdfRead(parser,xRefObj.id,header,0,100);
     }
       catch (Exception e) {;}
       if (parser.encryptionRevision < 5) {
       //the generation number follows the first space of the object header
       for (generation=0; header[generation] != 32 && generation < 100; generation++) ;
       if (generation < 100) generation=PDFCommon.parseInt(header,100,generation);
       else generation = 0;
       J2C.pdfFree(header);
       if (parser.useAes) {
          // The first 16 bytes are the IV, so at most bufLen - 16 bytes are plaintext; aes128 is
          // given posn + bufLen as the end index, not a length.
          int resultLen = bufLen - 16;
          byte[] output = new byte[bufLen];
          if (aes128(buf, posn, posn + bufLen, parser.encryptKey, parser.encryptKeyLen, output, resultLen, objectNum, generation) >= 0)
             {
             //drop the padding (PKCS#5: n bytes of value n)
             int pad = resultLen > 0 ? output[resultLen - 1] : 0;
             if (pad > 0 && pad <= 16 && pad <= resultLen) resultLen -= pad;
             // The plaintext is written back over buf from posn, and the shortened length is
             // returned to the caller.
             J2C.arraycopy(output, 0, buf, posn, resultLen);
             }
          else
             System.err.println("failed to decrypt AES. Missing crypto package?");
          J2C.pdfFree(output);
          return resultLen;
       }
       IndexRange rc4 = pdfparse.newRC4KEY();
       Md5Context md5 = pdfparse.newMD5_CTX();
       byte[] keyBuf=J2C.newByteArray(5);
       byte[] md5Arr=J2C.newByteArray(16);
       Md5Digest.init(md5);
       Md5Digest.update(md5,parser.encryptKey,parser.encryptKeyLen);
       // For example, object 0x012345 with generation 0 gives the bytes 45 23 01 00 00.
       keyBuf[0] = (byte)(objectNum & 255); //little endian: 3 bytes object number, 2 bytes generation number
       objectNum >>= 8;
       keyBuf[1] = (byte)(objectNum & 255);
       objectNum >>= 8;
       keyBuf[2] = (byte)(objectNum & 255);
       keyBuf[3] = (byte)(generation & 255);
       generation >>= 8;
       keyBuf[4] = (byte)(generation & 255); //generationID
       Md5Digest.update(md5,keyBuf,5);
       Md5Digest.finish(md5,md5Arr);
       // The RC4 key is the first min(encryptKeyLen + 5, 16) digest bytes: a 5-byte key gives 10
       // and a 16-byte key gives 16.
       if (parser.encryptKeyLen < 11)
          Rc4Cipher.initKey(rc4,md5Arr,5+parser.encryptKeyLen);
       else
          Rc4Cipher.initKey(rc4,md5Arr,16);
       // RC4 decrypts in place, so the returned length always equals bufLen on this path.
       Rc4Cipher.crypt(rc4,buf,posn,bufLen);
       PDFCommon.pdfFreeBytes(keyBuf);
       PDFCommon.pdfFreeBytes(md5Arr);
       PDFCommon.pdfFreeBytes(rc4);
       PDFCommon.pdfFreeBytes(md5);
       return bufLen;
      }
      if (parser.encryptionRevision == 5) {
          // Data must hold at least the 16-byte IV and lie inside buf, or -1 is returned.
          if (bufLen < 16 || buf.length < posn + bufLen) return -1;
          byte[] output = null;
          byte[] iv=new byte[16];
          J2C.arraycopy(buf,posn,iv,0,16);
          IvParameterSpec ivSpec = new IvParameterSpec(iv);
          // The whole file key, 32 bytes from loadAes256Keys, is the AES key, giving AES-256 with
          // no per-object key.
          byte[] aesSkeyBytes=new byte[parser.encryptKey.length];
          J2C.arraycopy(parser.encryptKey,0,aesSkeyBytes,0,aesSkeyBytes.length);
          SecretKeySpec sSkey = new SecretKeySpec(aesSkeyBytes,
        "AES");
          //PKCS5Padding
          try {
             Cipher cipher = null;
              cipher = Cipher.getInstance(
        "AES/CBC/PKCS5PADDING");
              cipher.init(Cipher.DECRYPT_MODE, sSkey, ivSpec);
              output = cipher.doFinal(buf,posn+16,bufLen-16);
              // The unpadded plaintext is written over buf from posn; its length, not bufLen, is
              // returned.
              J2C.arraycopy(output, 0,buf, posn,output.length);
         }
         catch (Exception badness) {}
          // Any cipher failure, such as bad padding or a wrong key, comes back as -1.
          if (output == null) return -1;
          return output.length;
          }
           else if (parser.encryptionRevision == 6) {
          // Revision 6 decrypts the same way as revision 5: a leading 16-byte IV and AES-CBC with
          // PKCS5 padding, keyed by the file key.
          if (bufLen < 16 || buf.length < posn + bufLen) return -1;
          byte[] output = null;
          byte[] iv=new byte[16];
          J2C.arraycopy(buf,posn,iv,0,16);
          IvParameterSpec ivSpec = new IvParameterSpec(iv);
          byte[] aesSkeyBytes=new byte[parser.encryptKey.length];
          J2C.arraycopy(parser.encryptKey,0,aesSkeyBytes,0,aesSkeyBytes.length);
          SecretKeySpec sSkey = new SecretKeySpec(aesSkeyBytes,
        "AES");
          //PKCS5Padding
          try {
             Cipher cipher = null;
              cipher = Cipher.getInstance(
        "AES/CBC/PKCS5PADDING");
              cipher.init(Cipher.DECRYPT_MODE, sSkey, ivSpec);
              output = cipher.doFinal(buf,posn+16,bufLen-16);
              J2C.arraycopy(output, 0,buf, posn,output.length);
         }
         catch (Exception badness) {}
          if (output == null) return -1;
          return output.length;
           }
       // Revisions above 6 fall through and return 0 without touching buf.
       return 0;
   }

   // AES functions
   /**
    * Decrypts AES-128 encrypted data of one object. The 16 bytes at
    * dataOffset are the IV; the AES key is the MD5 hash of the file key,
    * the object number, the generation number and "sAlT".
    *
    * @param data encrypted data
    * @param dataOffset start of the IV in data
    * @param dataLen end of the encrypted data in data
    * @param key file encryption key
    * @param keyLen length of key
    * @param resultBuff result buffer
    * @param resultLen number of bytes to deliver in resultBuff
    * @param objNum PDF object number
    * @param genNum PDF object generation number
    * @return result of the AES decryption, -1 on bad arguments
    **/
   public static int aes128(byte[] data, int dataOffset, int dataLen, byte[] key,int keyLen, byte[] resultBuff,
                        int resultLen, int objNum, int genNum)
   {
      // Negative object or generation numbers are rejected with -1 before any work is done.
      if(! (0 <= objNum && 0 <= genNum)) {
         return -1;
      }
      byte[] keyBuf = null, md5Digest = null;
      if (null == data) {
         return -1;
      } else if (null == key) {
         return -1;
      }
      Md5Context md5;

      // The key buffer is keyLen + 9 bytes: file key, three object bytes, two generation bytes and
      // four salt letters; for example, a 16-byte key gives 25 bytes, hashed to a 16-byte AES-128
      // key.
      keyBuf = new byte[keyLen + 5 + 4];
      J2C.arraycopy(key, 0, keyBuf, 0, keyLen);
      //[ obj, obj, obj, gen, gen, s, A, l, T ]
      keyBuf[keyLen + 0] = (byte)(((objNum) >> 0) & 0xff);
      keyBuf[keyLen + 1] = (byte)(((objNum) >> 8) & 0xff);
      keyBuf[keyLen + 2] = (byte)(((objNum) >> 16) & 0xff);

      keyBuf[keyLen + 3] = (byte)((genNum >> 0) & 0xff);
      keyBuf[keyLen + 4] = (byte)((genNum >> 8) & 0xff);
      keyBuf[keyLen + 5] = (byte)('s');
      keyBuf[keyLen + 6] = (byte)('A');
      keyBuf[keyLen + 7] = (byte)('l');
      keyBuf[keyLen + 8] = (byte)('T');

      md5 = pdfparse.newMD5_CTX();
      Md5Digest.init(md5);

      int correctKeyLen = keyLen + 9;
      Md5Digest.update(md5, keyBuf, correctKeyLen); //entire
      md5Digest = new byte[16];
      Md5Digest.finish(md5, md5Digest);
      byte[] ivBuf = new byte[16];
      // short data is widened to 32 bytes
      if (dataLen < ivBuf.length) {
         byte[] dataBuf2 = new byte[32];
         J2C.arraycopy(data, 0, dataBuf2, 0, Math.min(data.length, 32));
         data = dataBuf2;
      }

      int ivSize = ivBuf.length;
      // The call returns -1 on a negative offset, an end beyond the data, or fewer than 16 bytes
      // between offset and end.
      if (dataOffset < 0 || dataLen > data.length || dataLen - dataOffset < ivSize) {
         return -1;
      }
      J2C.arraycopy(data, dataOffset, ivBuf, 0, ivSize);
      //the encrypted bytes follow the IV
      byte[] kBuf = new byte[(dataLen - dataOffset) - ivSize];
      J2C.arraycopy(data, dataOffset + ivSize, kBuf, 0, kBuf.length);
      // Up to resultLen decrypted bytes go to resultBuff, with the MD5 digest as the key and ivBuf
      // as the IV; PDF_Filter.decrypt's result is passed back unchanged.
      int result = PDF_Filter.decrypt(kBuf, 0, kBuf.length,
        resultBuff, 0, resultLen, md5Digest, md5Digest.length, ivBuf, 1);
      J2C.pdfFree(kBuf);
      J2C.pdfFree(md5Digest);
      J2C.pdfFree(ivBuf);
      J2C.pdfFree(keyBuf);
      J2C.pdfFree(md5);
      return result;
   }
}

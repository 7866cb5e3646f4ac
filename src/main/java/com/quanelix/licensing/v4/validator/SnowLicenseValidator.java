package com.quanelix.licensing.v4.validator;

import com.quanelix.licensing.v4.common.Blacklist;
import com.quanelix.licensing.v4.common.LicenseCommon;
import com.quanelix.licensing.v4.common.tools.LicenseJSON;
import com.quanelix.licensing.v4.common.tools.Obfuscator;
import com.quanelix.licensing.v4.common.tools.SnowLicenseZip;
import com.quanelix.licensing.v4.objects.QuanelixLicense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnowLicenseValidator {
    private SnowLicenseValidator() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Get the path of the last loaded license (or an empty string if no license successfully loaded)
     * @return The path from the ENV or from the search path.
     */
    public static String LastPath(){
        return _lastPath;
    }
    private static String _lastPath = "";

    /**
     * After successfully loading a license, this will return the re-encoded JSON of the validated license with an
     * empty signature. This plus the Signature you got with the license (Signature) can be used to create a
     * digest (Sha256)
     **/
    public static String getLastCleanJSON(){ return _lastCleanJSON; }

    private static String _lastCleanJSON = "";

    private static final Logger log = LoggerFactory.getLogger(SnowLicenseValidator.class);

    /**
     * Additional places to look for the license if it is not found. A license will only be looked for in the root of the
     * provided path (or the file itself if path is a file).
     * */
    protected static final List<String> AdditionalSearchPaths = new ArrayList<>();

    /**
     * Add a place to search to find the license, files only ever looked for at the root of this path.
     * If 'path' is a file, that file itself is checked
     * @param path - The path to search
     */
    public static void AddAdditionalSearchPaths(final String path){
        AdditionalSearchPaths.add(path);
    }

    /**
     * Add a list of additional places to search to find the license, files only ever looked for at the root of this
     * path. If 'path' is a file, that file itself is checked
     * @param paths - The list of paths to search
     */
    public static void AddAdditionalSearchPaths(final List<String> paths){
        AdditionalSearchPaths.addAll(paths);
    }

    /**
     * Read the license either from the ENV or by finding a license in a connected JAR file or a file named:
     * <em>"*sLicense.jar"</em> or <em>*sLicense.json</em>
     * @return - The QuanelixLicense
    * @throws Exception - if license is invalid
     */
    public static QuanelixLicense ValidateLicense() throws Exception {
        String JSON = "";
        String loadedPath = "";//a var to find where we were loaded from

        // SLICENSE holds the license text itself, and SLICENSE_PATH is read afterwards, so a set
        // SLICENSE_PATH overrides it.
        if(System.getenv("SLICENSE") != null) {//a JSON file
            JSON = System.getenv("SLICENSE");
            loadedPath = "SLICENSE";//well, we were loaded from the ENV
            log.info("Loaded license from ENV");
        }else{
            log.debug(String.format("The ENV variable '%s' was not set", "SLICENSE"));
        }
        if(System.getenv("SLICENSE_PATH") != null) {
            String path = System.getenv("SLICENSE_PATH");
            // A path ending in neither .jar nor .json is ignored and JSON keeps whatever SLICENSE
            // gave.
            if (path.toLowerCase().endsWith(".jar")) {
                JSON = SnowLicenseZip.GetLicenseInZip(path);
                loadedPath = path;
                log.info(String.format("Found JAR license in '%s' using '%s'", path, "SLICENSE_PATH"));
            } else if (path.toLowerCase().endsWith(".json")) {
                // A missing file here throws FileNotFoundException out of this method, unlike the
                // classpath search below, which only logs.
                FileInputStream fis = new FileInputStream(path);
                loadedPath = path;
                JSON = LicenseCommon.InputStreamToString(fis);
                log.info(String.format("Found JSON license in '%s' using '%s'", path, "SLICENSE_PATH"));
            }
        }else{
            log.debug(String.format("The ENV variable '%s' was not set", "SLICENSE_PATH"));
        }

        // The classpath and added search paths are only scanned when neither environment variable
        // produced any text.
        if (JSON.equals("")) {
            int maxDepth = 1;//only look at the root of each directory

            ArrayList<String> licenseFiles = new ArrayList<>();

            //Get all elements from the java class path and the additional search paths
            ArrayList<String> classpath = new ArrayList<>();
            // Splitting on both ';' and ':' covers Windows and Unix separators, but a Windows
            // drive letter such as "C:\lib" also splits at its colon.
            classpath.addAll(Arrays.asList(System.getProperty("java.class.path").split("[;:]")));
            classpath.addAll(AdditionalSearchPaths);

            for(String c : classpath) {
                ArrayList<String> files = new ArrayList<>();
                // A path that is neither a file nor a directory makes Files.walk throw, and that
                // is logged and skipped.
                if (new File(c).isFile()) {//is it a file?
                    files.add(c);
                } else {//it must be a directory (or be null)
                    // Depth 1 lists only the directory's direct children, so licenses in
                    // subfolders are never found.
                    try (Stream<Path> s = Files.walk(Paths.get(c), maxDepth)
                            .filter(entry -> Files.isRegularFile(entry))) {
                        s.forEach(entry -> files.add(entry.toFile().getAbsolutePath()));

                    } catch (IOException e) {
                        log.debug("Error listing files", e);
                    }
                }

                for (String f : files) {
                    //find anything that ends with "sLicense.jar" OR "sLicense.json"
                    if (f.toLowerCase().endsWith("slicense.jar")) {
                        licenseFiles.add(f);
                        log.debug(String.format("Found JAR license '%s'", f));
                    } else if (f.toLowerCase().endsWith("slicense.json")) {
                        licenseFiles.add(f);
                        log.debug(String.format("Found JSON license '%s'", f));
                    }
                }
            }
            //we could have found several license files, scan for any issues
            if (licenseFiles.isEmpty()){
                log.warn("No license files found in the classpath");
            }else if(licenseFiles.size() > 1){
                log.error("Multiple license files found in the classpath. Please remove all but one or set the license path with an ENV variable.");
            }else if(licenseFiles.size() == 1) {
                //something VALID was found
                String f = licenseFiles.get(0);
                if (f.toLowerCase().endsWith("slicense.jar")) {
                    JSON = SnowLicenseZip.GetLicenseInZip(f);
                    loadedPath = f;
                } else if (f.toLowerCase().endsWith("slicense.json")) {
                    try {
                        FileInputStream fis = new FileInputStream(f);
                        loadedPath = f;
                        JSON = LicenseCommon.InputStreamToString(fis);
                    }catch (FileNotFoundException e){
                        log.error(String.format("Error opening file '%s'.", f), e);
                    }
                }
            }
        }
        if (!JSON.equals("")) {
            //something was loaded
            QuanelixLicense sl = ValidateLicense_ByJSON(JSON);
            // The last path is only updated on success; a failed validation throws before this
            // point.
            if (sl != null)
                _lastPath = loadedPath;
            return sl;
        }else{
            log.warn("No license found!");
        }
        // Null means no license text was found at all, which is distinct from an invalid license,
        // which throws.
        return null;
    }

    /**
     * Read the license either from an explicit path to the file
     * @param licenseFile - The path of the file to 'unzip' and read the JSON from
     * @return - The QuanelixLicense
    * @throws Exception - if license is invalid
     */
    public static QuanelixLicense ValidateLicense_ByPath(String licenseFile) throws Exception {
        String JSON;
        // Anything not ending in .jar is read as raw text in the platform default charset.
        if(licenseFile.toLowerCase().endsWith(".jar")) {
            JSON = SnowLicenseZip.GetLicenseInZip(licenseFile);
        }else{
            JSON = new String(Files.readAllBytes(Paths.get(licenseFile)));
        }
            return ValidateLicense_ByJSON(JSON);
    }

    /**
     * Does all the hard work, validates a license using JSON
     * @param JSON  The JSON to check
     * @return - The QuanelixLicense
    * @throws Exception - if license is invalid
     */
    public static QuanelixLicense ValidateLicense_ByJSON(String JSON) throws Exception {
        if(JSON.startsWith("slic")){
            JSON = Obfuscator.deobfuscate(JSON);
        }
        // Decoding twice gives two separate objects, so blanking the signature on one leaves the
        // returned license unchanged.
        QuanelixLicense sl = LicenseJSON.Decode(JSON);//the normal object
        QuanelixLicense slClean = LicenseJSON.Decode(JSON);//we will modify this

        final String signature = slClean.Signature;

        slClean.Signature = "";
        // The signature was made over this re-encoded JSON with an empty Signature field, so
        // Encode must produce exactly the same bytes the signer produced.
        String cleanJSON = LicenseJSON.Encode(slClean);

        //the signature covers the re-created JSON without the signature

        //we will load our public key, we are going to load it from the jar, no external file
        PublicKey pubKey;
        // The key comes from a resource inside the jar; if it is missing, getResourceAsStream
        // returns null and reader setup fails.
        try(InputStream is = SnowLicenseValidator.class.getResourceAsStream("/com/quanelix/licensing/v4/public/public_key.pem");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr)) {
            String pubKeyStr = br.lines().collect(Collectors.joining("\n"));
            pubKey = GetPemPublicKey(pubKeyStr, "RSA");
        }

        // A failed check clears the stored clean JSON, so getLastCleanJSON never returns text from
        // a rejected license.
        if(!VerifySignature(cleanJSON, signature, pubKey)){
            _lastCleanJSON = "";
            final String message = "Invalid license signature";
            log.error(message);
            throw new Exception(message);
        }

        //check if the serial is blacklisted
        if(Blacklist.IsBlacklisted(sl.core.SerialNumber)){
            _lastCleanJSON = "";
            final String message = "Contact Quanelix Support (Code 5t073n)";
            log.error(message);
            throw new Exception(message);
        }

        // The clean JSON is stored only after both checks pass.
        _lastCleanJSON = cleanJSON;
        return sl;
    }

    private static PublicKey GetPemPublicKey(String keyString, String algorithm) throws Exception {
        // Removing the PEM markers leaves only the base64 body, and the MIME decoder skips the
        // line breaks that remain.
        String publicKeyPEM = keyString.replace("-----BEGIN PUBLIC KEY-----", "");
        publicKeyPEM = publicKeyPEM.replace("-----END PUBLIC KEY-----", "").trim();

        byte[] decoded = Base64.getMimeDecoder().decode(publicKeyPEM);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance(algorithm);
        return  kf.generatePublic(spec);
    }

    private static boolean VerifySignature(String plainText, String signature, PublicKey publicKey) throws Exception {
        Signature publicSignature = Signature.getInstance("SHA256withRSA");
        publicSignature.initVerify(publicKey);
        publicSignature.update(plainText.getBytes(StandardCharsets.UTF_8));

        // The MIME decoder also accepts a signature split across lines.
        byte[] signatureBytes = Base64.getMimeDecoder().decode(signature);

        return publicSignature.verify(signatureBytes);
    }
}

package dortanor.common.utils.misc;

import dortanor.common.system.exceptions.DortanorException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * this class may be used to encrypt/decrypt String objects, MAC and digests
 *
 * Main features:
 * 1) DOES NOT regenerate encryption key (means you may store encrypted data for later use with the SAME key)
 * 2) digest algorithm can be chosen on construction
 * 3) all encrypted texts are returned in form of string, prefixed with the algorithm name in braces
 */
public class Encryptor {


    private static final String DEFAULT_JCE_PROVIDER_CLASS = "com.sun.crypto.provider.SunJCE";
    private static final String DEFAULT_JCE_PROVIDER_NAME = "SunJCE";
    private static final String DEFAULT_ALGORITHM = "Blowfish";
    /**
     * Appended to the algorithm name in init, so "Blowfish" becomes the transformation
     * "Blowfish/CBC/PKCS5Padding".
     */
    private static final String DEFAULT_TRANSFORMATION = "/CBC/PKCS5Padding";
    /**
     * Parsed as hex by init. Data produced through the no-argument constructor decrypts only while
     * this value stays the same.
     */
    private static final String DEFAULT_KEY = "0123456789ABCDEF";
    private static final String DEFAULT_DIGEST_ALGORITHM = "MD5";
    /**
     * Used by every overload without an anchor parameter, so their results verify only against
     * calls that also omit the anchor or pass this same value.
     */
    private static final String EMPTY_ANCHOR = "";


    /** encryption algorithm and encription key */
    private String cipherAlgorithm;
    /**
     * One Cipher is shared by all calls and re-initialized by each. The methods that touch it are
     * synchronized so that an init from one thread cannot switch the mode under another thread's
     * doFinal.
     */
    private Cipher cipher;
    private Key key;

    /** digest algorithm and object */
    private String digestAlgorithm;
    /**
     * Stateful: doDigest feeds it and resets it with digest(), which is why doDigest is
     * synchronized.
     */
    private java.security.MessageDigest digest;

    /** encoder and decoder */
    private BASE64Encoder encoder;
    private BASE64Decoder decoder;


    /*
     * constructor will use default initialization
     */
    public Encryptor() throws DortanorException {

        try {
            // Registers the provider only when it is absent. Security.addProvider would return -1
            // and change nothing for a name already installed.
            if (!isProviderRegistered(DEFAULT_JCE_PROVIDER_NAME)) {
                // may throw instantiation related exception which is treateed via
                // global exception handler at the end of the method

                registerProvider(DEFAULT_JCE_PROVIDER_CLASS);

            }

            // The default key reaches init as a hex string and is turned into a SecretKeySpec
            // there.
            init(DEFAULT_ALGORITHM, DEFAULT_KEY, DEFAULT_JCE_PROVIDER_NAME, DEFAULT_DIGEST_ALGORITHM);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including loading the provider class, is wrapped so that callers deal
            // only with DortanorException.
            throw (new DortanorException(e));
        }

    }

    /*
     * constructor will initialize object with given values
     *
     * @param     cipherAlgorithm     - cipher algorithm name (e.g. DES)
     *            ecryptionKey         - encryption key as hex string
     *            provider            - JCE provider
     *
     */
    Encryptor(String cipherAlgorithm, String ecryptionKey, String provider) throws DortanorException {

        try {
            init(cipherAlgorithm, ecryptionKey, provider, DEFAULT_DIGEST_ALGORITHM);
        } catch (Exception e) {
            throw (new DortanorException(e));
        }

    }

    /*
     * constructor will initialize object with given values
     *
     * @param     cipherAlgorithm     - cipher algorithm name (e.g. DES)
     *            ecryptionKey         - encryption key
     *            provider            - JCE provider
     *
     */
    Encryptor(String cipherAlgorithm, Key ecryptionKey, String provider) throws DortanorException {

        try {
            // The prefix written to output comes from the key's own algorithm name, not from
            // cipherAlgorithm; see init.
            init(cipherAlgorithm, ecryptionKey, provider, DEFAULT_DIGEST_ALGORITHM);
        } catch (Exception e) {
            throw (new DortanorException(e));
        }

    }

    /*
     * constructor will initialize object with given values
     *
     * @param     cipherAlgorithm       - cipher algorithm name (e.g. DES)
     *            ecryptionKey          - encryption key
     *            provider              - JCE provider
     *            digestAlgorithm       - digest algorithm
     *
     */
    Encryptor(String cipherAlgorithm, Key ecryptionKey, String provider, String digestAlgorithm) throws DortanorException {
        try {
            init(cipherAlgorithm, ecryptionKey, provider, digestAlgorithm);
        } catch (Exception e) {
            throw (new DortanorException(e));
        }

    }


    /**
     * encrypts given data
     * if anchor was specifies, the same anchor MUST be used for decrypting data
     *
     * @param     strToEcrypt - plain-text string to encrypt
     * @return    encrpyted study in string format
     * @throws    DortanorException
     */
    public String encryptStr(String strToEcrypt) throws DortanorException {
        return encryptStr(strToEcrypt, EMPTY_ANCHOR);
    }


    /**
     * encrypts given data
     * if anchor was specifies, the same anchor MUST be used for decrypting data
     *
     * @param     strToEcrypt - plain-text string to encrypt
     *            anchor      - secret key to use
     * @return    encrpyted study in string format
     * @throws    DortanorException
     */
    public String encryptStr(String strToEcrypt, String anchor) throws DortanorException {

        // getBytes uses the platform default charset, so decryptStr must run under the same
        // charset to get the text back. A null string or anchor throws NullPointerException here,
        // outside the wrapping done in encrypt.
        return encrypt(strToEcrypt.getBytes(), anchor.getBytes(), true, null);

    }

    /**
     * decrypts given data
     * if anchor was specifies, the same anchor MUST be used for encrypting data
     *
     * @param     strToDecrypt - coded string to decrypt
     * @return    plain text string
     * @throws    DortanorException
     */
    public String decryptStr(String strToDecrypt) throws DortanorException {
        return decryptStr(strToDecrypt, EMPTY_ANCHOR);
    }

    /**
     * decrypts given data
     * if anchor was specifies, the same anchor MUST be used for encrypting data
     *
     * @param     strToDecrypt - coded string to decrypt
     *            anchor        - secret key used for encrypting data
     * @return    plain text string
     * @throws    DortanorException
     */
    public String decryptStr(String strToDecrypt, String anchor) throws DortanorException {

        byte[] res = decrypt(strToDecrypt, anchor.getBytes());

        // Decoded with the default charset, matching the getBytes in encryptStr.
        return (new String(res));

    }

    /**
     * generates MAC (message-Authentication-Code) based on the text specified and the algorithm specified on constructor
     *
     * @param     clearText - plain-text string to generate MAC for
     * @return    MAC
     * @throws    DortanorException
     */
    public String generateMac(String clearText) throws DortanorException {

        return generateMac(clearText, EMPTY_ANCHOR);

    }

    /**
     * generates MAC (message-Authentication-Code) based on the text specified and the algorithm specified on constructor
     *
     * @param     clearText - plain-text string to generate MAC for
     * @return    MAC
     * @throws    DortanorException
     */
    public String generateMac(String clearText, String anchor) throws DortanorException {

        // With outputData false, only the encrypted digest is kept and never the text, so a MAC
        // cannot be decrypted. The provider chooses the IV, so two MACs of the same text may
        // differ; compare them with validateMac, not with string equality.
        return encrypt(clearText.getBytes(), anchor.getBytes(), false, null);
    }


    /**
     * verifies MAC (message-Authentication-Code) based on the text specified and the algorithm specified on constructor
     *
     * @param     macText   - coded string to compare with
     * @param     clearText - plain-text string to generate MAC for
     * @return    true, if MAC equeals!
     * @throws    DortanorException
     */
    public boolean validateMac(String macText, String clearText) throws DortanorException {

        return validateMac(macText, clearText, EMPTY_ANCHOR);

    }


    /**
     * verifies MAC (message-Authentication-Code) based on the text specified and the algorithm specified on constructor
     *
     * @param     macText   - coded string to compare with
     * @param     clearText - plain-text string to generate MAC for
     * @param     anchor     - secret anchor used
     * @return    true, if MAC equeals!
     * @throws    DortanorException
     */
    public boolean validateMac(String macText, String clearText, String anchor) throws DortanorException {

        // Checked before decoding, so a string from another algorithm is rejected with a clear
        // message instead of failing in decoding or padding.
        if (!macText.startsWith("{" + cipherAlgorithm + "}")) {
            throw (new DortanorException("Encrypted string uses differet algorithm."));
        }

        byte iv[];
        byte ivlen;
        byte b[];
        String encrypted;
        try {
            // Also skips the braces: for "{Blowfish}" that is 8 + 2 = 10 characters.
            b = decoder.decodeBuffer(macText.substring(cipherAlgorithm.length() + 2));
            // The first byte is the IV length written by encrypt, 8 for Blowfish's 8-byte block. A
            // negative or oversized value raises an unchecked array exception that is not wrapped.
            ivlen = b[0];
            iv = new byte[ivlen];
            System.arraycopy(b, 1, iv, 0, ivlen);

            // Re-encrypting with the stored IV, the same key and the same anchor reproduces the
            // exact MAC string when clearText matches.
            encrypted = encrypt(clearText.getBytes(), anchor.getBytes(), false, iv);

            // Whole-string equality, prefix included; any reformatting of a stored MAC makes this
            // return false.
            return encrypted.equals(macText);
        } catch (IOException ioException) {
            throw (new DortanorException(ioException));
        }


    }

    /**
     * DOES NOT encrypt given data, thus cannot be decrypted!!
     * generates digest for specified string for later validations based on the digest algorithm specified on constructor
     * IMPORTNAT: this API does not anchor usage.
     *
     * @param     strToDigest - plain-text string to digest
     * @return    digested study
     * @throws    DortanorException
     */
    public String digest(String strToDigest) throws DortanorException {
        return digest(strToDigest, EMPTY_ANCHOR);
    }


    /**
     * DOES NOT encrypt given data, thus cannot be decrypted!!
     * generates digest for specified string for later validations based on the digest algorithm specified on constructor
     * anchor can be specified to prevent from different items to hold the same digest code
     *
     * @param     strToDigest - plain-text string to digest
     * @return    digested study
     * @throws    DortanorException
     */
    public String digest(String strToDigest, String anchor) throws DortanorException {

        return digest(strToDigest.getBytes(), anchor.getBytes());
    }

    /**
     * verifies digest generated wiht the same anchor parameter (if not, generated study will not be the same, thus considered as invalid)
     *
     * @param     digestedText - digested text to compare to
     *            clearText    - plain-text study to verify
     * @return    true of study and digest codesmatches
     * @throws    DortanorException
     */
    public boolean validateDigest(String digestedText, String clearText) throws DortanorException {
        return validateDigest(digestedText, clearText, EMPTY_ANCHOR);
    }

    /**
     * The hex string becomes a key for the current cipherAlgorithm. Data encrypted under the
     * previous key no longer decrypts through this instance. An IllegalArgumentException from
     * building the key is wrapped.
     */
    public synchronized void setEncryptionKey(String ecryptionKey) throws DortanorException {
        try {
            key = new SecretKeySpec(Utils.hexFromString(ecryptionKey), cipherAlgorithm);
        } catch (IllegalArgumentException iae) {
            throw (new DortanorException(iae));
        }
    }


    /**
     * verifies digest generated wiht the same anchor parameter (if not, generated study will not be the same, thus considered as invalid)
     *
     * @param     digestedText - digested string to compare to
     *            clearText    - plain-text study to verify
     *            anchor       - anchor used with previous call
     *
     * @return    true of study and digest codesmatches
     * @throws    DortanorException
     */
    public boolean validateDigest(String digestedText, String clearText, String anchor) throws DortanorException {

        return validateDigest(digestedText, clearText.getBytes(), anchor.getBytes());
    }

    /**
     * sets input key to generate, for future encryptions
     * WARNING: all subsequent encrypts and decrypts should be made with the same key, otherwise source text will not be regenerated!
     *
     * @param     Key - secret key to use
     * @throws    DortanorException
     */
    public synchronized void setEncryptionKey(Key ecryptionKey) throws DortanorException {

        // Only the key changes; cipherAlgorithm, and with it the output prefix, stays as set by
        // init.
        key = ecryptionKey;

    }

    /**
     * unwraps and decodes a key wrapped by {@link Encryptor#wrapKey(Key)}.
     *
     * @param     wrappedKey     - coded key
     * @param     keyAlgorithm   - algorithm of the wrapped key, as passed to {@link javax.crypto.Cipher#unwrap}
     * @return    returns the unwrapped key
     * @throws    DortanorException
     */
    public synchronized Key unwrapKey(String wrappedKey, String keyAlgorithm) throws DortanorException {

        try {
            Key k;
            // Same prefix rule as decrypt: the string must start with "{" + cipherAlgorithm + "}".
            if (!wrappedKey.startsWith("{" + cipherAlgorithm + "}")) {
                throw (new DortanorException("Encrypted string uses differet algorithm."));
            }

            byte[] wrapped;
            byte[] r;

            r = decoder.decodeBuffer(wrappedKey.substring(cipherAlgorithm.length() + 2));
            // Layout written by wrapKey: a salt length byte, the salt, a 4-byte iteration count,
            // then the wrapped key.
            byte[] s = new byte[r[0]];

            System.arraycopy(r, 1, s, 0, s.length);
            // The top byte needs no mask, because the shift by 24 pushes its sign-extension bits
            // out. Example: with an 8-byte salt, bytes 0, 0, 3, 232 at indexes 9 to 12 give 3*256
            // + 232 = 1000, and the wrapped key starts at index 13.
            int iter = (r[s.length + 1] << 24);
            iter += ((r[s.length + 2] & 0xff) << 16);
            iter += ((r[s.length + 3] & 0xff) << 8);
            iter += (r[s.length + 4] & 0xff);
            // Everything after the 5 + salt-length header is the wrapped key.
            wrapped = new byte[r.length - (5 + s.length)];
            System.arraycopy(r, s.length + 5, wrapped, 0, wrapped.length);

            // Unwrapping needs the same key, plus the salt and count that were in force when the
            // key was wrapped.
            cipher.init(Cipher.UNWRAP_MODE, key, new PBEParameterSpec(s, iter));
            k = cipher.unwrap(wrapped, keyAlgorithm, Cipher.SECRET_KEY);

            return (k);

        } catch (GeneralSecurityException generalSecurityException) {
            throw (new DortanorException(generalSecurityException));
        } catch (IOException ioException) {
            throw (new DortanorException(ioException));
        }

    }

    /**
     * wraps a given key to a string representation of such.
     * the string holds the salt, the iteration count and the wrapped key, so that
     * the key can be constructed back later with {@link Encryptor#unwrapKey(String, String)}
     *
     * WARNING: this key can be later unwrapped ONLY by a key encrpted by the same encryption key!
     *
     * @param     keyToWrap       - key to wrap
     * @return    a stirng represetation of the wrapped key
     * @throws    DortanorException
     */
    public synchronized String wrapKey(Key keyToWrap) throws DortanorException {

        try {
            // The salt and count come from the parameters the cipher holds after this init, not
            // from the caller.
            cipher.init(Cipher.WRAP_MODE, key);
            byte wrapped[] = cipher.wrap(keyToWrap);
            PBEParameterSpec spec = cipher.getParameters().getParameterSpec(PBEParameterSpec.class);
            byte s[] = spec.getSalt();
            int iter = spec.getIterationCount();
            byte result[] = new byte[1 + s.length + 4 + wrapped.length];
            // The salt length is stored in one signed byte, and unwrapKey uses it as an array
            // size, so it must stay at or below 127.
            result[0] = (byte) s.length;
            System.arraycopy(s, 0, result, 1, s.length);
            // The byte cast keeps the low 8 bits of each remainder, so the count is written
            // big-endian for any int. unwrapKey reassembles it in the same order.
            result[s.length + 1] = (byte) ((iter >> 24) % (1 << 8));
            result[s.length + 2] = (byte) ((iter >> 16) % (1 << 8));
            result[s.length + 3] = (byte) ((iter >> 8) % (1 << 8));
            result[s.length + 4] = (byte) (iter % (1 << 8));
            System.arraycopy(wrapped, 0, result, s.length + 5, wrapped.length);
            return ("{" + cipherAlgorithm + "}" + encoder.encode(result));
        } catch (GeneralSecurityException generalSecurityException) {
            throw (new DortanorException(generalSecurityException));
        }

    }


    /**
     * checks if needed provider if in the list of registered providers
     *
     * @param     providerName      - provider name (e.g. SunJCE)
     * @return    true if provider already registered
     *
     */
    public static boolean isProviderRegistered(String providerName) {

        // Security.getProvider returns null for a name that is not installed.
        return (Security.getProvider(providerName) != null);

    }


    /**
     * initializes all class members related to encryption and decryption
     *
     * @param     cipherAlgorithm    - cipher algorithm name (e.g. DES); CBC mode with PKCS5 padding is used
     *            ecryptionKey       - encryption key
     *            provider           - JCE provider
     *            digestAlgorithm    - digest algorithm
     * @throws    NullPointerException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeySpecException
     */

    private void init(String cipherAlgorithm, Key ecryptionKey,
                      String provider, String digestAlgorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeySpecException {

        key = ecryptionKey;
        // cipherAlgorithm, used in every output prefix and by setEncryptionKey(String), comes from
        // the key rather than the parameter; the parameter only picks the Cipher transformation. A
        // null key throws NullPointerException here.
        this.cipherAlgorithm = key.getAlgorithm();
        this.digestAlgorithm = digestAlgorithm;

        //set encoding algorithm
        cipher = Cipher.getInstance(cipherAlgorithm + DEFAULT_TRANSFORMATION, provider);
        encoder = new BASE64Encoder();
        decoder = new BASE64Decoder();

        // The digest algorithm is independent of the cipher. An unknown name throws
        // NoSuchAlgorithmException, which the constructors wrap.
        digest = java.security.MessageDigest.getInstance(digestAlgorithm);

    }

    private void init(String cipherAlgorithm, String ecryptionKey,
                      String provider, String digestAlgorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeySpecException {

        // The hex key is bound to the cipherAlgorithm name, so init later reads that same name
        // back from the key.
        Key key = new SecretKeySpec(Utils.hexFromString(ecryptionKey), cipherAlgorithm);

        init(cipherAlgorithm, key, provider, digestAlgorithm);
    }


    /**
     * register new JCE provider
     *
     * @param     providerClass - full qualified provider class name (including package)
     * @return    returns JCE provider number in new list
     * @throws    ClassNotFoundException, IllegalAccessException, InstantiationException
     */
    private int registerProvider(String providerClass) throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {

        Class clazz = Class.forName(providerClass);
        // The class needs an accessible no-argument constructor; failures propagate to the
        // constructor's catch.
        Provider provider = (Provider) clazz.newInstance();

        // Appends the provider at the end of the preference list; the caller does not use the
        // returned position.
        return (Security.addProvider(provider));

    }


    /**
     * core-logic for encrypting cleartext
     *
     * @param     byteArrToEncrypt - byte array to encrypt
     *            anchor           - secret anchor for encryption/decryption
     * @return    result string, encrypted study(with anchor) ecnoded to base-64
     * @throws    DortanorException
     */
    private synchronized String encrypt(byte[] byteArrToEncrypt, byte[] anchor, boolean outputData, byte iv[]) throws DortanorException {

        try {
            // Without an IV the provider chooses one. validateMac passes the stored IV so that its
            // output is reproducible.
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            }
            byte[] res;
            // Plaintext layout: the digest of data plus anchor, then the data itself when
            // outputData is set. With MD5 (16 bytes) and "abc", that is 19 bytes, padded to 24 for
            // Blowfish's 8-byte blocks.
            int len = digest.getDigestLength();
            if (outputData) {
                len += byteArrToEncrypt.length;
            }
            byte data[] = new byte[len];
            byte digestData[] = doDigest(byteArrToEncrypt, anchor);
            System.arraycopy(digestData, 0, data, 0, digest.getDigestLength());
            if (outputData) {
                System.arraycopy(byteArrToEncrypt, 0, data, digest.getDigestLength(), byteArrToEncrypt.length);
            }

            res = cipher.doFinal(data);
            // Read after doFinal, so it holds the IV actually used, whether generated or passed
            // in.
            iv = cipher.getIV();
            // Output layout: IV length byte, IV, ciphertext. For the example above, that is 1 + 8
            // + 24 = 33 bytes before base-64.
            byte[] result = new byte[1 + iv.length + res.length];
            result[0] = (byte) iv.length;
            System.arraycopy(iv, 0, result, 1, iv.length);
            System.arraycopy(res, 0, result, 1 + iv.length, res.length);
            // trim removes any whitespace around the encoded text, so the prefix sits directly
            // against the data.
            return ("{" + cipherAlgorithm + "}" + encoder.encodeBuffer(result).trim());

        } catch (Exception ex) {
            // Every failure, runtime ones included, is wrapped.
            throw (new DortanorException(ex));
        }
    }

    /**
     * core-logic for decrypting cleartext
     *
     * @param     strToDecrypt - string to decode and decrypt in order to generate back ciphertext,
     *            anchor         - secret anchor for for encryption/decryption
     * @return    resulted byte array, decrypted from the input string (anchor will not be included in result)
     * @throws    DortanorException
     */
    private synchronized byte[] decrypt(String strToDecrypt, byte[] anchor) throws DortanorException {
        try {

            if (!strToDecrypt.startsWith("{" + cipherAlgorithm + "}")) {
                throw (new DortanorException("Encryptes string uses differet algorithm."));
            }

            //get iv length, iv and encrypted+digested byte array
            byte byteArrDecrypted[] = decoder.decodeBuffer(strToDecrypt.substring(cipherAlgorithm.length() + 2));
            // Inverse of encrypt's layout: IV length byte, IV, then ciphertext.
            byte ivlen = byteArrDecrypted[0];
            byte iv[] = new byte[ivlen];
            System.arraycopy(byteArrDecrypted, 1, iv, 0, ivlen);


            //decrypt input data
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // Decrypts from just past the IV to the end of the buffer.
            byte[] plain = cipher.doFinal(byteArrDecrypted, ivlen + 1, byteArrDecrypted.length - ivlen - 1);
            // The first getDigestLength bytes are the stored digest; the rest is the original
            // data.
            byte[] result = new byte[plain.length - digest.getDigestLength()];
            System.arraycopy(plain, digest.getDigestLength(), result, 0, result.length);
            // Recomputed with the caller's anchor, so an anchor that differs from the one used at
            // encryption fails the check below.
            byte[] doDigest = doDigest(result, anchor);
            //validate digest
            for (int i = 0; i < doDigest.length; i++) {
                // A mismatch means a wrong anchor or altered data. A wrong key usually fails
                // earlier with a padding error, reported as a wrapped GeneralSecurityException.
                if (doDigest[i] != plain[i]) {
                    throw (new DortanorException("Hash comparison failed."));
                }
            }
            return (result);


        } catch (GeneralSecurityException generalSecurityException) {
            throw (new DortanorException(generalSecurityException));
        } catch (IOException ioException) {
            throw (new DortanorException(ioException));
        }

    }


    /**
     * core-logic for generating digest from cleartext with specified digest algorithm
     *
     * @param     byteArrToDigest - String byte array to generate digest for,
     *            anchor            - secret anchor for digest generation
     * @return    DIGESTED text
     * @throws    DortanorException
     */
    private synchronized String digest(byte[] byteArrToDigest, byte[] anchor) throws DortanorException {

        try {


            byte[] digestData = doDigest(byteArrToDigest, anchor);
            String digestedEncodedData = encoder.encodeBuffer(digestData).trim();
            // Prefixed with the digest algorithm, not the cipher, so validateDigest checks against
            // digestAlgorithm.
            return ("{" + digestAlgorithm + "}" + digestedEncodedData);

        } catch (Exception ex) {

            throw (new DortanorException(ex));
        }

    }

    /*
    * core-logic for validating a digest against cleartext with specified digest algorithm
    *
    * @param     digestedText - digested string to compare to,
    *            clearText    - plain text to generate digest for,
    *            anchor         - secret anchor for digest generation
    * @return    true if the digests match
    * @throws    DortanorException
    */
    private boolean validateDigest(String digestedText, byte[] clearText, byte[] anchor) throws DortanorException {

        //validate we have same algorithm used!
        if (!digestedText.startsWith("{" + digestAlgorithm + "}")) {
            // A prefix mismatch throws rather than returning false.
            throw (new DortanorException("Encryptes string uses differet algorithm."));
        }

        //get digest code string to validate for
        String digestedTextToCompare = digest(clearText, anchor);

        // No IV is involved, so the same data and anchor always give the same string, and plain
        // equality is enough.
        return (digestedText.equals(digestedTextToCompare));

    }

    /**
     * core-logic for generating digest from cleartext with specified digest algorithm
     *
     * @param     byteArrToDigest - String byte array to generate digest for,
     *            anchor            - secret anchor for digest generation
     * @return    digest bytes
     * @throws    DortanorException
     */
    private synchronized byte[] doDigest(byte[] byteArrToDigest, byte[] anchor) throws DortanorException {

        byte[] digestData;
        try {
            // Data first, then anchor, and the order must match between generation and validation.
            // The digest covers the bare concatenation, so data "ab" with anchor "c" gives the
            // same digest as "a" with "bc".
            digest.update(byteArrToDigest);
            digest.update(anchor);
            // digest() also resets the object, so the next call starts clean.
            digestData = digest.digest();
            return digestData;

        } catch (Exception ex) {

            throw (new DortanorException(ex));
        }

    }


    /**
     * Manual check: encrypts the first argument, or a sample string, with the defaults, then
     * decrypts a fixed string that works only with the default key and settings.
     */
    static public void main(String args[]) {

        String tmp1;
        String test;
        if (args.length < 1) {
            test = "TEST_STRING_123_!@#";
        } else {
            test = args[0];
        }

        try {

            //check with default transformation /CBC/PKCS5Padding.
            Encryptor en1;

            //check with default values
            en1 = new Encryptor();
            long time = System.currentTimeMillis();
            System.out.println("<Encryptor 1> Starting from:  [" + test + "]");
            tmp1 = en1.encryptStr(test);

            time = time - System.currentTimeMillis();
            System.out.println("<Encryptor 1> encrypted into: [" + tmp1 + "]" + time);

            en1 = new Encryptor();
            tmp1 = en1.decryptStr("{Blowfish}CEVwA9aSVfhrDyw10+AeTYkxfjxIqfipbabIr3t4+0mWK6xI+ovXBFg=");
            System.out.println("<Encryptor 11> decrypted back: [" + tmp1 + "]");
            System.out.println();
            System.out.println();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

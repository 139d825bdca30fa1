/*
 * Holds a fixed-layout record of encrypted blocks and checks or decrypts them with keys the user
 * supplies. The byte[] constructor slices the record into fields, and getIniFileBytes packs them
 * back in the same order. Every block is produced by deriveAndEncrypt, which encrypts a text with
 * a SeededCipher keyed by another string. A block checks out in checkMagic when decrypting it with
 * the given key yields the fixed marker string. decryptPassword recovers the password only after
 * all three answers pass, and the footer block is read and written in place in the file by the
 * fake-password methods.
 */
package com.belvivio.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PasswordIniData {
    // 以下字段按声明顺序依次存放在配置文件数据中
    private final byte[] seedHash = new byte[8];
    /**
     * Offsets in the record: seed 0–7, combined 8–39, the nine 64-byte blocks start at 40, 104,
     * 168, 232, 296, 360, 424, 488 and 552, master starts at 616, answers at 648, 680 and 712, and
     * footer at 744, ending at byte 776.
     */
    private final byte[] combinedHash = new byte[32];

    /**
     * The argument constructor builds pass1 blocks from the imei argument, pass2 from mac and
     * pass3 from androidId; selectHashArray uses the same 1/2/3 grouping.
     */
    private final byte[] pass1Hash1 = new byte[64];
    private final byte[] pass1Hash2 = new byte[64];
    private final byte[] pass1Hash3 = new byte[64];

    private final byte[] pass2Hash1 = new byte[64];
    private final byte[] pass2Hash2 = new byte[64];
    private final byte[] pass2Hash3 = new byte[64];

    private final byte[] pass3Hash1 = new byte[64];
    private final byte[] pass3Hash2 = new byte[64];
    private final byte[] pass3Hash3 = new byte[64];

    private final byte[] masterHash = new byte[32];
    /**
     * Each answer block is the marker encrypted with its answer as key, which checkMagic tests.
     */
    private final byte[] answer1Hash = new byte[32];
    private final byte[] answer2Hash  = new byte[32];
    private final byte[] answer3Hash  = new byte[32];

    // 伪装密码
    private final byte[] footerHash  = new byte[32];
    private final Digest digest = new Digest();
    /**
     * Set only when the cipher returns null in deriveAndEncrypt; it is never cleared.
     */
    private String errorMessage;


    /**
     * Runs each section check in record order with the matching arguments and ignores the boolean
     * results.
     */
    public PasswordIniData(String version, String password, String answer1, String answer2, String answer3, String question1, String question2, String question3, String imei, String mac, String androidId){
        verifySeed(version);
        verifyCombined(password , answer1 , answer2 , answer3);
        verifyPass1Hash1(question1 , imei);
        verifyPass1Hash2(question2 , imei);
        verifyPass1Hash3(question3 , imei);
        verifyPass2Hash1(question1 , mac);
        verifyPass2Hash2(question2 , mac);
        verifyPass2Hash3(question3 , mac);
        verifyPass3Hash1(question1 , androidId);
        verifyPass3Hash2(question2 , androidId);
        verifyPass3Hash3(question3 , androidId);
        verifyMasterHash(password);
        verifyQuestion1(answer1);
        verifyQuestion2(answer2);
        verifyQuestion3(answer3);
    }

    /**
     * The array must hold at least 776 bytes or System.arraycopy throws IndexOutOfBoundsException.
     */
    public PasswordIniData(byte[] fileData){
        setIniFileBytes(fileData);
    }

    /**
     * Each copy advances startIdx by the field length, so the field order here must match
     * getIniFileBytes exactly.
     */
    private void setIniFileBytes(byte[] file){
        if(file == null){
            throw new RuntimeException("CLoginIniData中setIniFileBytes方法接收到的参数为空");
        }

        int startIdx = 0;
        System.arraycopy(file, startIdx, seedHash, 0, seedHash.length);
        startIdx += seedHash.length;
        System.arraycopy(file, startIdx, combinedHash, 0, combinedHash.length);
        startIdx += combinedHash.length;

        System.arraycopy(file, startIdx, pass1Hash1, 0, pass1Hash1.length);
        startIdx += pass1Hash1.length;
        System.arraycopy(file, startIdx, pass1Hash2, 0, pass1Hash2.length);
        startIdx += pass1Hash2.length;
        System.arraycopy(file, startIdx, pass1Hash3, 0, pass1Hash3.length);
        startIdx += pass1Hash3.length;

        System.arraycopy(file, startIdx, pass2Hash1, 0, pass2Hash1.length);
        startIdx += pass2Hash1.length;
        System.arraycopy(file, startIdx, pass2Hash2, 0, pass2Hash2.length);
        startIdx += pass2Hash2.length;
        System.arraycopy(file, startIdx, pass2Hash3, 0, pass2Hash3.length);
        startIdx += pass2Hash3.length;

        System.arraycopy(file, startIdx, pass3Hash1, 0, pass3Hash1.length);
        startIdx += pass3Hash1.length;
        System.arraycopy(file, startIdx, pass3Hash2, 0, pass3Hash2.length);
        startIdx += pass3Hash2.length;
        System.arraycopy(file, startIdx, pass3Hash3, 0, pass3Hash3.length);
        startIdx += pass3Hash3.length;

        System.arraycopy(file, startIdx, masterHash, 0, masterHash.length);
        startIdx += masterHash.length;

        System.arraycopy(file, startIdx, answer1Hash, 0, answer1Hash.length);
        startIdx += answer1Hash.length;
        System.arraycopy(file, startIdx, answer2Hash, 0, answer2Hash.length);
        startIdx += answer2Hash.length;
        System.arraycopy(file, startIdx, answer3Hash, 0, answer3Hash.length);
        startIdx += answer3Hash.length;
        System.arraycopy(file, startIdx, footerHash, 0,footerHash.length);
    }

    /**
     * The fields fill bytes 0–775 of the 2120-byte array, and the rest stay zero.
     */
    public byte[] getIniFileBytes(){
        byte[] file = new byte[2120];

        int startIdx = 0;
        System.arraycopy(seedHash, 0, file, startIdx, seedHash.length);
        startIdx += seedHash.length;
        System.arraycopy(combinedHash, 0, file, startIdx, combinedHash.length);
        startIdx += combinedHash.length;

        System.arraycopy(pass1Hash1, 0, file, startIdx, pass1Hash1.length);
        startIdx += pass1Hash1.length;
        System.arraycopy(pass1Hash2, 0, file, startIdx, pass1Hash2.length);
        startIdx += pass1Hash2.length;
        System.arraycopy(pass1Hash3, 0, file, startIdx, pass1Hash3.length);
        startIdx += pass1Hash3.length;

        System.arraycopy(pass2Hash1, 0, file, startIdx, pass2Hash1.length);
        startIdx += pass2Hash1.length;
        System.arraycopy(pass2Hash2, 0, file, startIdx, pass2Hash2.length);
        startIdx += pass2Hash2.length;
        System.arraycopy(pass2Hash3, 0, file, startIdx, pass2Hash3.length);
        startIdx += pass2Hash3.length;

        System.arraycopy(pass3Hash1, 0, file, startIdx, pass3Hash1.length);
        startIdx += pass3Hash1.length;
        System.arraycopy(pass3Hash2, 0, file, startIdx, pass3Hash2.length);
        startIdx += pass3Hash2.length;
        System.arraycopy(pass3Hash3, 0, file, startIdx, pass3Hash3.length);
        startIdx += pass3Hash3.length;

        System.arraycopy(masterHash, 0, file, startIdx, masterHash.length);
        startIdx += masterHash.length;

        System.arraycopy(answer1Hash, 0, file, startIdx, answer1Hash.length);
        startIdx += answer1Hash.length;
        System.arraycopy(answer2Hash, 0, file, startIdx, answer2Hash.length);
        startIdx += answer2Hash.length;
        System.arraycopy(answer3Hash, 0, file, startIdx, answer3Hash.length);
        startIdx += answer3Hash.length;
        System.arraycopy(footerHash, 0, file, startIdx, footerHash.length);

        return file;
    }

    //section 1
    private boolean verifySeed(String seed){
        char[] seedChar = seed.toCharArray();
        byte[] hash = digest.hashChars(seedChar);

        return digest.matches(hash , seedHash);
    }

    //section 2 combined
    private boolean verifyCombined(String password, String answer1, String answer2,
                                   String answer3) {
        // Only the first 16 characters are used; a 20-character password is cut to its first 16
        // before encryption.
        if(password.length() > 16){
            password = password.substring(0, 16);
        }
        // The three answers joined together form the key, so their order matters: "a"+"b"+"c" and
        // "c"+"b"+"a" give different keys.
        byte[] verify = deriveAndEncrypt(answer1 + answer2 + answer3, password, true, combinedHash.length);

        return digest.matches(verify, combinedHash);
    }

    //section 3 pass 1-3
    //pass 1

    private boolean verifyPass1Hash1(String question, String deviceId){
        // The device identifier is the key and the question text is the encrypted content, padded
        // or cut to 64 bytes by the output length.
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass1Hash1.length);

        return digest.matches(verify, pass1Hash1);
    }

    /**
     * Same scheme as pass1Hash1, targeting the second question's block.
     */
    private boolean verifyPass1Hash2(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass1Hash2.length);

        return digest.matches(verify, pass1Hash2);
    }

    private boolean verifyPass1Hash3(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass1Hash3.length);

        return digest.matches(verify, pass1Hash3);
    }

    //pass 2
    private boolean verifyPass2Hash1(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass2Hash1.length);

        return digest.matches(verify, pass2Hash1);
    }

    private boolean verifyPass2Hash2(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass2Hash2.length);

        return digest.matches(verify, pass2Hash2);
    }

    private boolean verifyPass2Hash3(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass2Hash3.length);

        return digest.matches(verify, pass2Hash3);
    }

    //pass 3

    private boolean verifyPass3Hash1(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass3Hash1.length);

        return digest.matches(verify, pass3Hash1);
    }

    private boolean verifyPass3Hash2(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass3Hash2.length);

        return digest.matches(verify, pass3Hash2);
    }

    private boolean verifyPass3Hash3(String question, String deviceId){
        byte[] verify = deriveAndEncrypt(deviceId, question, false, pass3Hash3.length);

        return digest.matches(verify, pass3Hash3);
    }

    //question verify
    private boolean verifyQuestion1(String answer) {
        // The answer is the key and the marker string is the content, the same pairing checkMagic
        // later decrypts.
        return digest.matches(deriveAndEncrypt(answer, "dogoodjiamisofta", false, answer1Hash.length), answer1Hash);
    }
    private boolean verifyQuestion2(String answer) {
        return digest.matches(deriveAndEncrypt(answer, "dogoodjiamisofta", false, answer2Hash.length), answer2Hash);
    }
    private boolean verifyQuestion3(String answer) {
        return digest.matches(deriveAndEncrypt(answer, "dogoodjiamisofta", false, answer3Hash.length), answer3Hash);
    }
    /**
     * Built the same way as the answer blocks, with the password as key; verifyPassword checks it.
     */
    private boolean verifyMasterHash(String master) {
        return digest.matches(deriveAndEncrypt(master, "dogoodjiamisofta", false, masterHash.length), masterHash);
    }

    /**
     * Converts text into a buffer of exactly outputLength bytes via digest.stringToBytes and
     * encrypts it with a cipher seeded from key. A null result is returned as is, with the
     * cipher's message kept in errorMessage.
     */
    private byte[] deriveAndEncrypt(String key, String text, boolean isCombined, int outputLength) {
        byte[] buf = new byte[outputLength];
        SeededCipher sc = new SeededCipher(key);
        digest.stringToBytes(text, buf);
        byte[] output;

        output = sc.encrypt(buf);
        if (output == null){
            errorMessage = sc.getErrorMessage();
        }

        return output;
    }

    /**
     * Numbers 1 and 2 choose their own slot, and any other value, such as 0 or 7, falls through to
     * answer 3.
     */
    public boolean verifyAnswer(String answer , int answerNumber){
        byte[] hash;

        switch (answerNumber){
            case 1:hash = answer1Hash;break;
            case 2:hash = answer2Hash;break;
            default:hash = answer3Hash;
        }

        return checkMagic(answer, hash);
    }

    /**
     * The key is answer1+answer2+answer3 in that order, matching how verifyCombined builds
     * combinedHash.
     */
    public String decryptPassword(String answer1, String answer2, String answer3){
        if(verifyAnswer(answer1, 1) && verifyAnswer(answer2, 2) && verifyAnswer(answer3, 3)){
            return decryptToString(answer1 + answer2 + answer3, combinedHash, true);
        }

        // A failed check returns this fixed message string rather than null, so callers must
        // compare against it to detect failure.
        return "输入的密码答案有误";
    }

    public boolean verifyPassword(String password){
        return checkMagic(password, masterHash);
    }

    /**
     * Example: decryptQuestion(mac, 2, 3) decrypts pass2Hash3 with the MAC string as key.
     */
    public String decryptQuestion(String deviceId, int deviceIdNumber, int questionNumber){
        return decryptOrUnknown(deviceId, selectHashArray(deviceIdNumber, questionNumber));
    }

    private byte[] selectHashArray(int deviceIdNumber , int questionNumber){
        byte[] targetHash;

        switch (deviceIdNumber){
            case 1:
                switch (questionNumber){
                    case 1:targetHash = pass1Hash1;break;
                    case 2:targetHash = pass1Hash2;break;
                    default:targetHash = pass1Hash3;
                }
                break;
            case 2:
                switch (questionNumber){
                    case 1:targetHash = pass2Hash1;break;
                    case 2:targetHash = pass2Hash2;break;
                    default:targetHash = pass2Hash3;
                }
                break;
            // Any deviceIdNumber other than 1 or 2 selects the pass3 group, and any questionNumber
            // other than 1 or 2 selects block 3.
            default:
                switch (questionNumber){
                    case 1:targetHash = pass3Hash1;break;
                    case 2:targetHash = pass3Hash2;break;
                    default:targetHash = pass3Hash3;
                }
        }

        return targetHash;
    }

    private String decryptOrUnknown(String deviceId , byte[] questionHash){
        String decrypted;
        // Matches DeviceIdentifier's "unknow" fallback, so an unavailable identifier is never used
        // as a decryption key.
        if(deviceId.equals("unknow") || deviceId.equals("")){
            decrypted = "unknow";
        }else{
            decrypted =decryptToString(deviceId, questionHash, false) ;
        }

        return decrypted;
    }

    private String decryptToString(String key, byte[] input,
                                   boolean ignoreErrors) {
        // The key string seeds a new cipher for every call; digest.bytesToString turns the
        // decrypted bytes into the returned text.
        byte[] result = new SeededCipher(key).decrypt(input);

        return digest.bytesToString(result);
    }

    /**
     * True only when decrypting hash with key yields exactly the marker string; a wrong key gives
     * other text and false.
     */
    private boolean checkMagic(String key, byte[] hash) {
        return "dogoodjiamisofta".equals(decryptToString(key, hash, false));
    }

    /**
     * Empty password, null file and missing file each log their own message and return false.
     */
    public boolean verifyFakePassword(File file, String password){
        String errMsg;
        if(TextUtils.isEmpty(password)){
            errMsg = "修改伪装密码输入的密码为空";
        }else if(file == null){
            errMsg = "修改伪装密码输入的文件为空";
        }else if(file.exists()){
            byte[] buf = new byte[32];
            RandomAccessFile raf = null;
            try{
                raf = new RandomAccessFile(file, "rw");
                // Reads the last 32 bytes of a 2120-byte file, that is, offset 2088.
                raf.seek(2120 - footerHash.length);
                raf.read(buf);
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if(raf != null){
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If opening or reading failed, buf keeps its zero bytes and those are what is
            // checked.
            return checkMagic(password, buf);
        }else{
            errMsg = "修改伪装密码输入的文件不存在";
        }

        Log.e("", errMsg);
        return false;
    }

    /**
     * Returns true only after the 32-byte write succeeds. The same empty, null and missing-file
     * checks as verifyFakePassword return false.
     */
    public boolean writeFakePassword(File file, String password){
        String errMsg;
        if(TextUtils.isEmpty(password)){
            errMsg = "修改伪装密码输入的密码为空";
        }else if(file == null){
            errMsg = "修改伪装密码输入的文件为空";
        }else if(file.exists()){
            RandomAccessFile raf = null;
            try{
                byte[] buf = new byte[32];
                // Encrypts the marker with the password as key, using the same scheme as the
                // master block.
                byte[] encrypted = deriveAndEncrypt(password, "dogoodjiamisofta", false, masterHash.length);
                // 把生成的密文放入 buf
                digest.matches(encrypted, buf);
                raf = new RandomAccessFile(file, "rw");
                // Uses the same offset 2088 as verifyFakePassword, so the two stay consistent for
                // 2120-byte files.
                raf.seek(2120 - footerHash.length);
                raf.write(buf);
                // The finally block still closes the file after this return.
                return true;
            }catch (FileNotFoundException e){
                Log.e("", "修改伪装密码出现FileNotFoundException:" + e);
                e.printStackTrace();
                return false;
            }catch (IOException e){
                Log.e("", "修改伪装密码出现IOException:" + e);
                e.printStackTrace();
                return false;
            }finally {
                if(raf != null){
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            errMsg = "修改伪装密码输入的文件不存在";
        }

        Log.e("", errMsg);
        return false;
    }
}

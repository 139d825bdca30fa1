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
    private final byte[] combinedHash = new byte[32];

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
    private final byte[] question1Hash = new byte[32];
    private final byte[] question2Hash  = new byte[32];
    private final byte[] question3Hash  = new byte[32];

    // 伪装密码
    private final byte[] footerHash  = new byte[32];
    private final Digest digest = new Digest();
    private String errorMessage;


    public PasswordIniData(String master, String q1, String q2, String q3, String p1a1, String p1a2, String p1a3, String p2a1, String p2a2, String p2a3, String p3a1){
        verifySeed(master);
        verifyCombined(q1 , q2 , q3 , p1a1);
        verifyPass1Hash1(p1a2 , p2a2);
        verifyPass1Hash2(p1a3 , p2a2);
        verifyPass1Hash3(p2a1 , p2a2);
        verifyPass2Hash1(p1a2 , p2a3);
        verifyPass2Hash2(p1a3 , p2a3);
        verifyPass2Hash3(p2a1 , p2a3);
        verifyPass3Hash1(p1a2 , p3a1);
        verifyPass3Hash2(p1a3 , p3a1);
        verifyPass3Hash3(p2a1 , p3a1);
        verifyMasterHash(q1);
        verifyQuestion1(q2);
        verifyQuestion2(q3);
        verifyQuestion3(p1a1);
    }

    public PasswordIniData(byte[] fileData){
        setIniFileBytes(fileData);
    }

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

        System.arraycopy(file, startIdx, question1Hash, 0, question1Hash.length);
        startIdx += question1Hash.length;
        System.arraycopy(file, startIdx, question2Hash, 0, question2Hash.length);
        startIdx += question2Hash.length;
        System.arraycopy(file, startIdx, question3Hash, 0, question3Hash.length);
        startIdx += question3Hash.length;
        System.arraycopy(file, startIdx, footerHash, 0,footerHash.length);
    }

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

        System.arraycopy(question1Hash, 0, file, startIdx, question1Hash.length);
        startIdx += question1Hash.length;
        System.arraycopy(question2Hash, 0, file, startIdx, question2Hash.length);
        startIdx += question2Hash.length;
        System.arraycopy(question3Hash, 0, file, startIdx, question3Hash.length);
        startIdx += question3Hash.length;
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
    private boolean verifyCombined(String master, String q1, String q2,
                                   String q3) {
        if(master.length() > 16){
            master = master.substring(0, 16);
        }
        byte[] verify = deriveAndDecrypt(q1 + q2 + q3, master, true, combinedHash.length);

        return digest.matches(verify, combinedHash);
    }

    //section 3 pass 1-3
    //pass 1

    private boolean verifyPass1Hash1(String q1, String p1a1){
        byte[] verify = deriveAndDecrypt(p1a1, q1, false, pass1Hash1.length);

        return digest.matches(verify, pass1Hash1);
    }

    private boolean verifyPass1Hash2(String q2, String p1a1){
        byte[] verify = deriveAndDecrypt(p1a1, q2, false, pass1Hash2.length);

        return digest.matches(verify, pass1Hash2);
    }

    private boolean verifyPass1Hash3(String q3, String p1a1){
        byte[] verify = deriveAndDecrypt(p1a1, q3, false, pass1Hash3.length);

        return digest.matches(verify, pass1Hash3);
    }

    //pass 2
    private boolean verifyPass2Hash1(String q1, String p2a1){
        byte[] verify = deriveAndDecrypt(p2a1, q1, false, pass2Hash1.length);

        return digest.matches(verify, pass2Hash1);
    }

    private boolean verifyPass2Hash2(String q2, String p2a1){
        byte[] verify = deriveAndDecrypt(p2a1, q2, false, pass2Hash2.length);

        return digest.matches(verify, pass2Hash2);
    }

    private boolean verifyPass2Hash3(String q3, String p2a1){
        byte[] verify = deriveAndDecrypt(p2a1, q3, false, pass2Hash3.length);

        return digest.matches(verify, pass2Hash3);
    }

    //pass 3

    private boolean verifyPass3Hash1(String q1, String p3a1){
        byte[] verify = deriveAndDecrypt(p3a1, q1, false, pass3Hash1.length);

        return digest.matches(verify, pass3Hash1);
    }

    private boolean verifyPass3Hash2(String q2, String p3a1){
        byte[] verify = deriveAndDecrypt(p3a1, q2, false, pass3Hash2.length);

        return digest.matches(verify, pass3Hash2);
    }

    private boolean verifyPass3Hash3(String q3, String p3a1){
        byte[] verify = deriveAndDecrypt(p3a1, q3, false, pass3Hash3.length);

        return digest.matches(verify, pass3Hash3);
    }

    //question verify
    private boolean verifyQuestion1(String q1) {
        return digest.matches(deriveAndDecrypt(q1, "dogoodjiamisofta", false, question1Hash.length), question1Hash);
    }
    private boolean verifyQuestion2(String q2) {
        return digest.matches(deriveAndDecrypt(q2, "dogoodjiamisofta", false, question2Hash.length), question2Hash);
    }
    private boolean verifyQuestion3(String q3) {
        return digest.matches(deriveAndDecrypt(q3, "dogoodjiamisofta", false, question3Hash.length), question3Hash);
    }
    private boolean verifyMasterHash(String master) {
        return digest.matches(deriveAndDecrypt(master, "dogoodjiamisofta", false, masterHash.length), masterHash);
    }

    private byte[] deriveAndDecrypt(String q1a1, String seed, boolean isCombined, int outputLength) {
        byte[] buf = new byte[outputLength];
        SeededCipher sc = new SeededCipher(q1a1);
        digest.stringToBytes(seed, buf);
        byte[] output;

        output = sc.encrypt(buf);
        if (output == null){
            errorMessage = sc.getErrorMessage();
        }

        return output;
    }

    public boolean verifyAnswer(String question , int quesNum){
        byte[] hash;

        switch (quesNum){
            case 1:hash = question1Hash;break;
            case 2:hash = question2Hash;break;
            default:hash = question3Hash;
        }

        return checkMagic(question, hash);
    }

    public String decryptPassword(String answer1, String answer2, String answer3){
        if(verifyAnswer(answer1, 1) && verifyAnswer(answer2, 2) && verifyAnswer(answer3, 3)){
            return decryptToString(answer1 + answer2 + answer3, combinedHash, true);
        }

        return "输入的密码答案有误";
    }

    public boolean verifyPassword(String password){
        return checkMagic(password, masterHash);
    }

    public String decryptQuestion(String key, int questionNumber, int answerIndex){
        return decryptOrUnknown(key, selectHashArray(questionNumber, answerIndex));
    }

    private byte[] selectHashArray(int questionNumber , int answerIndex){
        byte[] targetHash;

        switch (questionNumber){
            case 1:
                switch (answerIndex){
                    case 1:targetHash = pass1Hash1;break;
                    case 2:targetHash = pass1Hash2;break;
                    default:targetHash = pass1Hash3;
                }
                break;
            case 2:
                switch (answerIndex){
                    case 1:targetHash = pass2Hash1;break;
                    case 2:targetHash = pass2Hash2;break;
                    default:targetHash = pass2Hash3;
                }
                break;
            default:
                switch (answerIndex){
                    case 1:targetHash = pass3Hash1;break;
                    case 2:targetHash = pass3Hash2;break;
                    default:targetHash = pass3Hash3;
                }
        }

        return targetHash;
    }

    private String decryptOrUnknown(String question , byte[] questionHash){
        String decrypter;
        if(question.equals("unknow") || question.equals("")){
            decrypter = "unknow";
        }else{
            decrypter =decryptToString(question, questionHash, false) ;
        }

        return decrypter;
    }

    private String decryptToString(String key, byte[] input,
                                   boolean ignoreErrors) {
        byte[] result = new SeededCipher(key).decrypt(input);

        return digest.bytesToString(result);
    }

    private boolean checkMagic(String key, byte[] hash) {
        return "dogoodjiamisofta".equals(decryptToString(key, hash, false));
    }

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

            return checkMagic(password, buf);
        }else{
            errMsg = "修改伪装密码输入的文件不存在";
        }

        Log.e("", errMsg);
        return false;
    }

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
                byte[] encrypted = deriveAndDecrypt(password, "dogoodjiamisofta", false, masterHash.length);
                // 把生成的密文放入 buf
                digest.matches(encrypted, buf);
                raf = new RandomAccessFile(file, "rw");
                raf.seek(2120 - footerHash.length);
                raf.write(buf);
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

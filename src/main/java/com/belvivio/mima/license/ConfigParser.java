package com.belvivio.mima.license;

import android.util.Log;

import com.belvivio.util.Digest;
import com.belvivio.util.SeededCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 用于读写系统的加密存储文件的类<br>
 */
public class ConfigParser {

    /**
     * File layout: 18 blocks of 64 bytes, with block n at byte offset 64*n, 1152 bytes in total.
     * loadBytes and toBytes must keep the same order.
     */
    private final byte[] block0 = new byte[64];// 第1块,存放misuo_buyer_info,使用IMEI来加密
    private final byte[] block1 = new byte[64];// 第2块,存放misuo_buyer_info，使用mac来加密
    private final byte[] block2 = new byte[64];// 第3块，存放misuo_buyer_info，使用androidId来加密
    private final byte[] block3 = new byte[64];// 第4块，存放服务器上的订单号，使用imei来加密
    private final byte[] block4 = new byte[64];// 第5块，存放购买级别，使用IMEI来加密
    private final byte[] block5 = new byte[64];// 第6块，存放授权的截至日期，用IMEI来加密
    private final byte[] block6 = new byte[64];// 第7块，存放misuo_buyer_info，使用IMEI加密
    private final byte[] block7 = new byte[64];// 第8块，存放misuo_buyer_info，使用IMEI加密
    // 以下,第9到13块使用mac加密,第14到18块使用androidId加密,内容顺序与第4到8块相同
    private final byte[] block8;
    private final byte[] block9;
    private final byte[] block10;
    private final byte[] block11;
    private final byte[] block12;
    private final byte[] block13;
    private final byte[] block14;
    private final byte[] block15;
    private final byte[] block16;
    private final byte[] block17;
    /**
     * 'E' followed by 63 zero bytes. A stored block equal to it means "no value" and reads back as
     * "E" without calling the cipher. Only the file constructor fills it in, and the readers rely
     * on that.
     */
    private final byte[] sentinel = new byte[64]; // 存放E加0，用于作为是否为空的标识符
    private Digest digest;
    private String imeiSeed;   // IMEI加密种子
    private String macSeed;   // mac加密种子
    private String androidSeed;   // androidId加密种子

    public ConfigParser(File file, String imei, String mac , String androidId) {
        this.block8 = new byte[64];
        this.block9 = new byte[64];
        this.block10 = new byte[64];
        this.block11 = new byte[64];
        this.block12 = new byte[64];
        this.block13 = new byte[64];
        this.block14 = new byte[64];
        this.block15 = new byte[64];
        this.block16 = new byte[64];
        this.block17 = new byte[64];
        this.digest = new Digest(); // 计算摘要
        byte[] buff = this.readFile(file);
        // loadBytes throws if readFile returned null, so this constructor fails on an IO error. A
        // file that is missing or fails canRead yields a zero-filled buffer instead.
        this.loadBytes(buff);
        imeiSeed = imei;
        macSeed = mac;
        androidSeed = androidId;
        sentinel[0] = 'E';
    }

    /**
     * 生成18个64字节加密块
     *
     * @param imei
     * @param mac
     * @param androidId
     * @param orderID
     * @param buyLevel
     * @param endTime
     */
    public ConfigParser(String imei, String mac ,String androidId, String orderID, String buyLevel,
            String endTime) {
        this.block8 = new byte[64];
        this.block9 = new byte[64];
        this.block10 = new byte[64];
        this.block11 = new byte[64];
        this.block12 = new byte[64];
        this.block13 = new byte[64];
        this.block14 = new byte[64];
        this.block15 = new byte[64];
        this.block16 = new byte[64];
        this.block17 = new byte[64];
        this.digest = new Digest(); // 计算摘要
        // Each value is stored three times, once per device identifier. It can then still be read
        // back when one or two identifiers change or are reported as unknow.
        this.verifyAndCopy(imei, "misuo_buyer_info", block0);
        this.verifyAndCopy(mac, "misuo_buyer_info", block1);
        this.verifyAndCopy(androidId, "misuo_buyer_info", block2);
        this.verifyAndCopy(imei, orderID, block3);
        this.verifyAndCopy(imei, buyLevel, block4);
        this.verifyAndCopy(imei, endTime, block5);
        this.verifyAndCopy(imei,"misuo_buyer_info",block6);
        this.verifyAndCopy(imei,"misuo_buyer_info",block7);
        this.verifyAndCopy(mac, orderID, block8);
        this.verifyAndCopy(mac, buyLevel, block9);
        this.verifyAndCopy(mac, endTime, block10);
        this.verifyAndCopy(mac,"misuo_buyer_info",block11);
        this.verifyAndCopy(mac,"misuo_buyer_info",block12);
        this.verifyAndCopy(androidId, orderID, block13);
        this.verifyAndCopy(androidId, buyLevel, block14);
        this.verifyAndCopy(androidId, endTime, block15);
        this.verifyAndCopy(androidId,"misuo_buyer_info",block16);
        this.verifyAndCopy(androidId,"misuo_buyer_info",block17);
    }

    private Date parseDate(String s, String pattern) {
        Date birth = null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            birth = sdf.parse(s);
        } catch (ParseException e) {
            Log.e("", "字符串转日期出现异常:" + e);
            e.printStackTrace();
        }
        return birth;
    }

    private String readExpiry() {

        // The expiry copies are blocks 5, 10 and 15, for IMEI, mac and androidId.
        String exDate = this.readField(this.block5,this.block10,this.block15);

        return exDate.trim();
    }

    private String decryptBlock(String stringSeed, byte[] imeiBlock) {
        SeededCipher seedCrypto = new SeededCipher(stringSeed);
        // The sentinel check runs before decryption, so a placeholder block is never passed to the
        // cipher.
        if (Arrays.equals(imeiBlock, this.sentinel)) {
            return "E";
        }
        byte[] decrypted = seedCrypto.decrypt(imeiBlock);
        return digest.bytesToString(decrypted);
    }

    /**
     * 对字符串填充,并用字符串对它进行加密
     *
     * @param stringSeed 加密的密码
     * @param target 要加密的字符串
     * @param byteCount 进行加密的长度
     * @return 加密后的字符串所对应的字节数组
     */
    private byte[] padAndEncrypt(String stringSeed, String target, int byteCount) {
        // rv starts zero-filled, so bytes not written by stringToBytes stay zero up to byteCount.
        byte[] rv = new byte[byteCount];
        SeededCipher seedCrypto = new SeededCipher(stringSeed);
        digest.stringToBytes(target, rv);
        byte[] toEnc = rv;
        return seedCrypto.encrypt(toEnc);
    }

    /**
     * Returns the first copy that is not the placeholder, in the order IMEI, mac, androidId, or
     * "E" if all three are placeholders. The result is not trimmed; callers trim where needed.
     */
    private String readField(byte[] imeiBlock,byte[] macBlock,byte[] andriodBlock){

        String reIMEI = this.decryptBlock(this.imeiSeed, imeiBlock);
        String reMac = this.decryptBlock(this.macSeed,macBlock);
        String reAndroidId = this.decryptBlock(this.androidSeed,andriodBlock);
        if (!reIMEI.equals("E")) {
            return reIMEI;
        } else if (!reMac.equals("E")) {
            return reMac;
        } else if (!reAndroidId.equals("E")) {
            return reAndroidId;
        } else {
            return "E";
        }
    }

    private byte[] readFile(File file) {
        RandomAccessFile raf;
        // Reads at most 1152 bytes, one full file. A shorter file leaves the tail zero, and a file
        // that fails canRead returns this buffer without error.
        byte[] buff = new byte[1152];
        if (file.canRead()) {
            try {
                raf = new RandomAccessFile(file, "r");
                raf.read(buff);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buff;
    }

    /**
     * 对字符串填充，加密后校验，再把结果复制到目标数组
     *
     * @param stringSeed 加密的密码
     * @param target 要加密的字符串
     * @param destBuf 存放结果的数组
     */
    private boolean verifyAndCopy(String stringSeed, String target, byte[] destBuf) {
        // 如果IMEI为手机为unknow
        if (stringSeed.equals("unknow")) {
            // Writes the single byte 'E' into a fresh zeroed block, which makes it equal to the
            // sentinel. Readers then see "E" for this copy.
            byte[] b = "E".getBytes();
            System.arraycopy(b, 0, destBuf, 0, b.length);
            return true;
        }
        byte[] enc = this.padAndEncrypt(stringSeed, target, 64);
        return this.digest.matches(enc, destBuf);
    }

    // 每块有64个字节
    private void loadBytes(byte[] rawBuf) {
        // null only comes from readFile after an IO exception.
        if (rawBuf == null) {
            throw new RuntimeException(ConfigParser.class.getSimpleName()
                    + "中setIniFileBytes方法接收到的参数为空");
        }
        // Each offset is 64 times the block index, e.g. block5 at 320 and block17 at 1088. A
        // buffer shorter than 1152 bytes throws here.
        System.arraycopy(rawBuf, 0, this.block0, 0, 64);
        System.arraycopy(rawBuf, 64, this.block1, 0, 64);
        System.arraycopy(rawBuf, 128, this.block2, 0, 64);
        //系统所有有关imei的存储
        System.arraycopy(rawBuf, 192, this.block3, 0, 64);
        System.arraycopy(rawBuf, 256, this.block4, 0, 64);
        System.arraycopy(rawBuf, 320, this.block5, 0, 64);
        System.arraycopy(rawBuf, 384, this.block6, 0, 64);
        System.arraycopy(rawBuf, 448, this.block7, 0, 64);
        //系统所有有关mac的存储
        System.arraycopy(rawBuf, 512, this.block8, 0, 64);
        System.arraycopy(rawBuf, 576, this.block9, 0, 64);
        System.arraycopy(rawBuf, 640, this.block10, 0, 64);
        System.arraycopy(rawBuf, 704, this.block11, 0, 64);
        System.arraycopy(rawBuf, 768, this.block12, 0, 64);
        //系统所有有关机器id的存储
        System.arraycopy(rawBuf, 832, this.block13, 0, 64);
        System.arraycopy(rawBuf, 896, this.block14, 0, 64);
        System.arraycopy(rawBuf, 960, this.block15, 0, 64);
        System.arraycopy(rawBuf, 1024, this.block16, 0, 64);
        System.arraycopy(rawBuf, 1088, this.block17, 0, 64);
    }

    public String readLevel() {
        return this.readField(this.block4,this.block9,this.block14);
    }

    /**
     * 返回当前对象所持的18个块的字节数，每个块的字节长度是固定的
     *
     * @return 字节数组，从1-18加到一起
     */
    public byte[] toBytes() {
        //块的数量
        int numOfBlock = 18;
        int b = 64;
        // 64 * 18 = 1152 bytes, the same size and order that loadBytes reads.
        byte[] rv = new byte[b * numOfBlock];
        System.arraycopy(this.block0, 0, rv, 0, b);
        System.arraycopy(this.block1, 0, rv, b, b);
        System.arraycopy(this.block2, 0, rv, b * 2, b);
        System.arraycopy(this.block3, 0, rv, b * 3, b);
        System.arraycopy(this.block4, 0, rv, b * 4, b);
        System.arraycopy(this.block5, 0, rv, b * 5, b);
        System.arraycopy(this.block6, 0, rv, b * 6, b);
        System.arraycopy(this.block7, 0, rv, b * 7, b);
        System.arraycopy(this.block8, 0, rv, b * 8, b);
        System.arraycopy(this.block9, 0, rv, b * 9, b);
        System.arraycopy(this.block10, 0, rv, b * 10, b);
        System.arraycopy(this.block11, 0, rv, b * 11, b);
        System.arraycopy(this.block12, 0, rv, b * 12, b);
        System.arraycopy(this.block13, 0, rv, b * 13, b);
        System.arraycopy(this.block14, 0, rv, b * 14, b);
        System.arraycopy(this.block15, 0, rv, b * 15, b);
        System.arraycopy(this.block16, 0, rv, b * 16, b);
        System.arraycopy(this.block17, 0, rv, b * 17, b);
        System.out.println("----->>" + rv.length);
        return rv;
    }

    public boolean hasBuyerInfo() {

        // Only the three marker blocks are checked, each with its own identifier. Any one of them
        // decrypting to misuo_buyer_info is enough.
        String result1= this.decryptBlock(this.imeiSeed, this.block0).trim();
        String result2= this.decryptBlock(this.macSeed, this.block1).trim();
        String result3= this.decryptBlock(this.androidSeed, this.block2).trim();
        if ("misuo_buyer_info".equals(result1)){
           return true;
        }

        if ("misuo_buyer_info".equals(result2)){
            return true;
        }

        if ("misuo_buyer_info".equals(result3)){
            return true;
        }

        return false;

    }

    /**
     * Same precedence as readField, but each copy is trimmed before the comparison with "E".
     */
    public String readOrderId() {

        // 解密存放订单号的块
        String result1= this.decryptBlock(this.imeiSeed, this.block3).trim();
        String result2= this.decryptBlock(this.macSeed, this.block8).trim();
        String result3= this.decryptBlock(this.androidSeed, this.block13).trim();

        if (!result1.equals("E")) {
            return result1;
        } else if (!result2.equals("E")) {
            return result2;
        } else if (!result3.equals("E")) {
            return result3;
        } else {
            return "E";
        }
    }

    /**
     * 授权是否尚未过期
     *
     * @return true没有过期，false已经过期或没有截止时间
     */
    public boolean isNotExpired() {
        // A missing or unparseable expiry, including the "E" placeholder, gives null and counts as
        // expired.
        Date endDate = parseDate(this.readExpiry(), "yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        if (endDate != null && nowDate.before(endDate)) {
            return true;
        } else {
            return false;
        }
    }

}

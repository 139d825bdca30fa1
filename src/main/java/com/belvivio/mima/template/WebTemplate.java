package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 网站账户密码模板
 */
public class WebTemplate implements Template {

    private String typeCode = "01";// 网站

    private final int fieldCount = 5;// 固定5个字段

    /**
     * Header field: type 05, with code equal to typeCode "01".
     */
    private CardField siteItem = new CardField("05", "网站", "网站", "01");

    private CardField userNameItem = new CardField("07", "用户名", "用户名", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    private CardField loginUrlItem = new CardField("06", "登陆网址", "www.example.com", "98");

    private CardField notesItem = new CardField("01", "备注", "添加备注", "98");

    private int readIndex = 0;

    private int writeIndex = 0;// 存储过的字段数，从第1个字段开始存储

    @Override
    public String getTypeCode() {
        return typeCode;
    }

    @Override
    public void resetReadIndex() {
        readIndex = 0;
    }

    @Override
    public void resetWriteIndex() {
        writeIndex = 0;
    }

    @Override
    public int getFieldCount() {
        return fieldCount;
    }

    @Override
    public String getHint() {
        return "请填写网站用户和密码";
    }

    @Override
    public CardField nextField() {
        // Returns the five fields in fixed order, then null after the last, and starts over on the
        // next call. Callers get the live objects, not copies.
        switch (++readIndex) {
            case 1:
                return siteItem;
            case 2:
                return userNameItem;
            case 3:
                return pwdItem;
            case 4:
                return loginUrlItem;
            case 5:
                return notesItem;
            default:
                // 为了下一次能读，需重置
                readIndex = 0;
                return null;
        }
    }

    @Override
    public String getCipherName() {
        return "jiami_mima";
    }

    @Override
    public int storeField(CardField field) {
        // Must follow the nextField order. Returns the position 1–5. A sixth call returns 0, drops
        // the field and starts over.
        switch (++writeIndex) {
            case 1:
                siteItem = field;
                break;
            case 2:
                userNameItem = field;
                break;
            case 3:
                pwdItem = field;
                break;
            case 4:
                loginUrlItem = field;
                break;
            case 5:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}

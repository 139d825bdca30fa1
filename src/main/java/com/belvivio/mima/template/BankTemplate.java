/*
 * Describes a bank account card as six CardField defaults, read in order by nextField and replaced
 * in the same order by storeField. The two walks keep separate cursors, so a partial read does not
 * shift where the next store lands. Each cursor rewinds to 0 once it passes the sixth field.
 */
package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 银行账户密码模板
 * 
 */
public class BankTemplate implements Template {

    private String typeCode = "05";// 银行账户

    private final int fieldCount = 6;// 固定6个字段

    /**
     * Its last constructor argument is 05, the same as typeCode, whereas the other five fields
     * pass 98.
     */
    private CardField accountItem = new CardField("05", "银行账户", "银行账户", "05");

    private CardField accountNumItem = new CardField("07", "账号", "账号", "98");

    private CardField holderNameItem = new CardField("01", "户名", "户名", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    private CardField phoneItem = new CardField("02", "电话", "电话", "98");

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
        return "请填写银行卡账号和密码";
    }

    @Override
    public CardField nextField() {
        // Holder name comes before password here. storeField keeps the same order, so values
        // written back land in the fields they were read from.
        switch (++readIndex) {
            case 1:
                return accountItem;
            case 2:
                return accountNumItem;
            case 3:
                return holderNameItem;
            case 4:
                return pwdItem;
            case 5:
                return phoneItem;
            case 6:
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
        // Returns 1 to 6 for stored fields. A seventh call returns 0 without keeping its argument.
        switch (++writeIndex) {
            case 1:
                accountItem = field;
                break;
            case 2:
                accountNumItem = field;
                break;
            case 3:
                holderNameItem = field;
                break;
            case 4:
                pwdItem = field;
                break;
            case 5:
                phoneItem = field;
                break;
            case 6:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}

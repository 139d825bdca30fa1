/*
 * Holds an Alipay card as six CardField defaults in a fixed order. Callers read them one by one
 * with nextField and overwrite them in the same order with storeField. Each walk uses its own
 * cursor, which rewinds after the last field. The hint and the field-name strings also appear as
 * keys in FieldLabels, which turns them into display text.
 */
package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 支付宝账户密码模板
 */
public class AlipayTemplate implements Template {

    private String typeCode = "02";

    /**
     * Must equal the number of cases in nextField and storeField, so adding a field means changing
     * all three together.
     */
    private final int fieldCount = 6;// 固定6个字段

    private CardField accountItem = new CardField("05", "支付宝", "支付宝", "02");

    private CardField accountNumItem = new CardField("07", "账号", "账号", "98");

    private CardField loginPwdItem = new CardField("07", "登陆密码", "登陆密码", "98");

    private CardField tradingPwdItem = new CardField("01", "交易密码", "交易密码", "98");

    private CardField phoneBindItem = new CardField("02", "绑定手机", "手机号", "98");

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
        return "请填写支付宝账号，登陆密码";
    }

    @Override
    public CardField nextField() {
        // Pre-increment makes the first call hit case 1. The seventh call falls to default,
        // returns null and rewinds, so an eighth call starts again at accountItem.
        switch (++readIndex) {
            case 1:
                return accountItem;
            case 2:
                return accountNumItem;
            case 3:
                return loginPwdItem;
            case 4:
                return tradingPwdItem;
            case 5:
                return phoneBindItem;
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
        // The n-th call replaces the n-th field and returns n. The seventh call stores nothing,
        // drops its argument, rewinds and returns 0.
        switch (++writeIndex) {
            case 1:
                accountItem = field;
                break;
            case 2:
                accountNumItem = field;
                break;
            case 3:
                loginPwdItem = field;
                break;
            case 4:
                tradingPwdItem = field;
                break;
            case 5:
                phoneBindItem = field;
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

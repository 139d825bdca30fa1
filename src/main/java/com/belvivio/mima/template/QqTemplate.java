package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * QQ密码模板
 */
public class QqTemplate implements Template {

    private String typeCode = "03";// QQ

    private final int fieldCount = 8;// 固定8个字段

    /**
     * Header field: type 05, with code equal to typeCode "03".
     */
    private CardField qqItem = new CardField("05", "QQ", "QQ", "03");

    /**
     * The account uses type 08, a required number field.
     */
    private CardField accountItem = new CardField("08", "账号", "账号", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    private CardField phoneItem = new CardField("02", "关联手机", "关联手机", "98");

    private CardField answer1Item = new CardField("01", "密保答案一", "密保答案一", "98");

    private CardField answer2Item = new CardField("01", "密保答案二", "密保答案二", "98");

    private CardField answer3Item = new CardField("01", "密保答案三", "密保答案三", "98");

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
        return "请填写QQ密码";
    }

    @Override
    public CardField nextField() {
        // Returns the eight fields in fixed order, then null after the last, and starts over on
        // the next call. Callers get the live objects, not copies, so edits change this template.
        switch (++readIndex) {
            case 1:
                return qqItem;
            case 2:
                return accountItem;
            case 3:
                return pwdItem;
            case 4:
                return phoneItem;
            case 5:
                return answer1Item;
            case 6:
                return answer2Item;
            case 7:
                return answer3Item;
            case 8:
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
        // Must follow the nextField order. Returns the position 1–8. A ninth call returns 0, drops
        // the field and starts over.
        switch (++writeIndex) {
            case 1:
                qqItem = field;
                break;
            case 2:
                accountItem = field;
                break;
            case 3:
                pwdItem = field;
                break;
            case 4:
                phoneItem = field;
                break;
            case 5:
                answer1Item = field;
                break;
            case 6:
                answer2Item = field;
                break;
            case 7:
                answer3Item = field;
                break;
            case 8:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}

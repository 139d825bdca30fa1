package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 其它密码模板
 */
public class OtherTemplate implements Template {

    private String typeCode = "08";// 其它密码

    private final int fieldCount = 6;// 固定6个字段

    /**
     * Header field: type 05, with code equal to typeCode "08".
     */
    private CardField otherItem = new CardField("05", "其它密码", "其它密码", "08");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    private CardField info1Item = new CardField("01", "信息一", "信息一", "98");

    private CardField info2Item = new CardField("01", "信息二", "信息二", "98");

    private CardField info3Item = new CardField("01", "信息三", "信息三", "98");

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
        return "请填写密码";
    }

    @Override
    public CardField nextField() {
        // Returns the six fields in fixed order, then null after the last, and starts over on the
        // next call. Callers get the live objects, not copies, so edits change this template.
        switch (++readIndex) {
            case 1:
                return otherItem;
            case 2:
                return pwdItem;
            case 3:
                return info1Item;
            case 4:
                return info2Item;
            case 5:
                return info3Item;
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
        // Must follow the nextField order. Returns the position 1–6. A seventh call returns 0,
        // drops the field and starts over.
        switch (++writeIndex) {
            case 1:
                otherItem = field;
                break;
            case 2:
                pwdItem = field;
                break;
            case 3:
                info1Item = field;
                break;
            case 4:
                info2Item = field;
                break;
            case 5:
                info3Item = field;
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

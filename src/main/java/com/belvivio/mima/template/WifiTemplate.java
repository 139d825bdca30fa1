/*
 * Describes a WiFi card as four CardField defaults: the WiFi header, network name, password and
 * notes. nextField and storeField walk them in that order with separate cursors that rewind after
 * the fourth field.
 */
package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * WIFI密码模板
 * 
 */
public class WifiTemplate implements Template {

    private String typeCode = "06";// WIFI

    private final int fieldCount = 4;// 固定4个字段

    /**
     * Its last constructor argument, 06, matches typeCode, while the other three fields pass 98.
     */
    private CardField wifiItem = new CardField("05", "WiFi", "WiFi", "06");

    private CardField wifiNameItem = new CardField("07", "无线名称", "无线名称", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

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
        return "请填写WiFi的无线名称和密码";
    }

    @Override
    public CardField nextField() {
        // The fifth call returns null and rewinds, so a sixth call returns wifiItem again.
        switch (++readIndex) {
            case 1:
                return wifiItem;
            case 2:
                return wifiNameItem;
            case 3:
                return pwdItem;
            case 4:
                return notesItem;
            default:
                // 为了下一次能读，需重置
                readIndex = 0;
                return null;
        }
    }

    @Override
    public String getCipherName() {
        // Same name as in the other four templates here, so all these card types share one cipher
        // name.
        return "jiami_mima";
    }

    @Override
    public int storeField(CardField field) {
        // Fields are replaced in read order. The fifth call keeps nothing and returns 0 after
        // rewinding writeIndex.
        switch (++writeIndex) {
            case 1:
                wifiItem = field;
                break;
            case 2:
                wifiNameItem = field;
                break;
            case 3:
                pwdItem = field;
                break;
            case 4:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}

package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 项目模板
 * 
 */
public interface Template {

    /**
     * 返回模板对应的识别码
     */
    String getTypeCode();

    /**
     * 重置以进行后面的读取
     */
    void resetReadIndex();

    /**
     * 重置以进行后面的存储
     */
    void resetWriteIndex();

    /**
     * 获取字段的个数
     */
    int getFieldCount();

    /**
     * 获取提示
     */
    String getHint();

    /**
     * 得到下一个字段
     */
    CardField nextField();

    /**
     * 获取加密密码用的名称
     */
    String getCipherName();

    /**
     * 在存储过程中，保存字段，需按编号的顺序保存
     * 
     * @return 返回写入的字段的索引，没有字段了，重置到最开始，返回0
     */
    int storeField(CardField field);

}

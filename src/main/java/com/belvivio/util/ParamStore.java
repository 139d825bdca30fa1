package com.belvivio.util;

import java.util.ArrayList;
import java.util.Arrays;

// 预设的三组密保问题(每个问题不超过32个字符)
public class ParamStore {

    public static ArrayList<String> getQuestions1() {
        return list("您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？");
    }

    public static ArrayList<String> getQuestions2() {
        return list("您小学班主任的名字是？", "您最好的朋友叫什么名字？", "您初中就读的学校是？", "您的第一份工作在哪里？");
    }

    public static ArrayList<String> getQuestions3() {
        return list("您的第一个宠物叫什么名字？", "您最喜欢的电影是？", "您最喜欢的食物是？", "您最喜欢的歌手是？");
    }

    /**
     * Returns a new mutable list on each call, so callers may change it freely.
     */
    private static ArrayList<String> list(String... questions) {
        return new ArrayList<String>(Arrays.asList(questions));
    }
}

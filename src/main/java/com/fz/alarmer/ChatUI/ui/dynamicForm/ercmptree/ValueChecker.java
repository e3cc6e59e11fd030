/*
 * hasValue treats null, whitespace-only text and "null" in any letter case as absent. For example,
 * "NULL" gives false and "0" gives true.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm.ercmptree;

public class ValueChecker {

    /**
     * 用来验证key-value中值是否有效
     * @return true：有效  false：无效
     */
    public static boolean hasValue(Object value){
        boolean result;

        result = !(value == null);

        if(result)
            result = !(value.toString().trim().equals(""));

        if(result)
            result = !(value.toString().toLowerCase().equals("null"));

        return result;
    }
}

/*
 * Holds one field definition of a dynamic alarm form. It exposes getters only and has no logic.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm.model;

/**
 * One field of an alarm form: its name, label, data type, default value, tip and whether it is
 * required (1).
 */
public class FzAlarmFormField {
    private String fieldName;
    private String labelName;
    private String dataType;
    private String defaultVal;
    private String tip;
    /**
     * This is boxed and may be null. Unboxing it for a comparison with 1 would throw when the
     * value is absent.
     */
    private Integer required;

    public String getFieldName() {
        return fieldName;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public String getTip() {
        return tip;
    }

    public Integer getRequired() {
        return required;
    }
}

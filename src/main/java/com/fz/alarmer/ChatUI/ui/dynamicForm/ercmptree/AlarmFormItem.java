/*
 * Holds what one form field needs for display and input. The two-argument constructor copies its
 * values from an FzAlarmFormField, and the no-argument one leaves them for later assignment
 * through the public @JSONField fields. The static map turns the field's data type into a view
 * type. currentValue starts as the field's default and is replaced through setCurrentValue, and
 * values is only set through setValues.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm.ercmptree;

import com.alibaba.fastjson.annotation.JSONField;
import com.fz.alarmer.ChatUI.ui.dynamicForm.model.FzAlarmFormField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmFormItem {

    @JSONField
    public String fieldName;

    @JSONField
    public String defaultValue;

    @JSONField
    public String viewType;

    @JSONField
    public String tip;
    @JSONField
    public String labelName;
    @JSONField
    public String currentValue;

    public static final Integer DEFAULT_VALUE = 1;
    private Integer required;

    @JSONField
    public Map<String, String> attributes;

    @JSONField
    public List<AlarmFormItem> children;

    //产品数据类型
    private static Map<String, String> fieldTypeMap = null;
    /**
     * Stays null until setValues is called; no constructor fills it.
     */
    private List<Object> values;

    static {
        // The map has ten entries. Only "string" is renamed (to "text"); every other data type
        // maps to itself.
        fieldTypeMap = new HashMap<>();
        fieldTypeMap.put("string", "text");
        fieldTypeMap.put("radio", "radio");
        fieldTypeMap.put("checkbox", "checkbox");
        fieldTypeMap.put("select", "select");
        fieldTypeMap.put("image", "image");
        fieldTypeMap.put("file", "file");
        fieldTypeMap.put("date", "date");
        fieldTypeMap.put("group_tag", "group_tag");
        fieldTypeMap.put("textarea", "textarea");
        fieldTypeMap.put("number", "number");
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * Keeps the source field for getField; it is null when the no-argument constructor is used.
     */
    FzAlarmFormField field;

    public FzAlarmFormField getField() {
        return field;
    }

    public Integer getRequired() {
        return required;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getViewType() {
        return viewType;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * field must be non-null. defaultValue and currentValue both start from getDefaultVal, so
     * editing currentValue keeps the original default.
     */
    public AlarmFormItem(FzAlarmFormField field, Map<String, String> attributes){
        this.field = field;
        this.defaultValue = field.getDefaultVal();
        this.fieldName = field.getFieldName();
        this.labelName = field.getLabelName();
        // A data type outside the ten map keys, or a null one, leaves viewType null.
        this.viewType = fieldTypeMap.get(field.getDataType());
        this.tip = field.getTip();
        this.attributes = attributes;
        this.currentValue = field.getDefaultVal();
        this.required = field.getRequired();

    }




    /**
     * Leaves every instance field null, so callers or a JSON reader must fill the public fields
     * afterwards.
     */
    public AlarmFormItem() {

    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }
}

/*
 * Empty interface with no methods; implementing it only adds this type, as DynamicViewToLayout
 * does.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm.custom;

public interface CustomViewMarker {}

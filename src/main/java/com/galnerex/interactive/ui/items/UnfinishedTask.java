/*
 * Wraps an unfinished-work detail entity for display, copying its task text and URLs and
 * converting each category entry to a CategoryItem.
 */
package com.galnerex.interactive.ui.items;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class UnfinishedTask {
    public XSUnFinishWorkDetailEntity detail;
    public String taskText;
    public List<CategoryItem> categories;
    public List<String> urls;

    /**
     * Returns the task's getId as text, or "" when the entity has no task; detail must already be
     * set, as fromEntity does.
     */
    public String getTaskId() {
        if (detail.task != null) {
            return String.valueOf(detail.task.getId());
        }
        return "";
    }

    /**
     * Same as getTaskId but built from getTask_id.
     */
    public String getTaskCode() {
        if (detail.task != null) {
            return String.valueOf(detail.task.getTask_id());
        }
        return "";
    }

    /**
     * entity and entity.task must be non-null; categories stays null when the entity has none.
     */
    public static UnfinishedTask fromEntity(XSUnFinishWorkDetailEntity entity) {
        UnfinishedTask model = new UnfinishedTask();

        model.detail = entity;
        model.taskText = entity.task.getAstring();
        List<XSUnFinishWorkDetailEntity.CategoryBean> category = entity.category;
        if (category != null) {
            List<CategoryItem> categoryItems = new ArrayList<>();
            for (XSUnFinishWorkDetailEntity.CategoryBean cc : category) {
                CategoryItem c = CategoryItem.fromEntity(cc);

                categoryItems.add(c);
            }
            model.categories = categoryItems;
        }
        // urls is the entity's own list, shared rather than copied.
        model.urls = entity.urls;
        return model;
    }
}

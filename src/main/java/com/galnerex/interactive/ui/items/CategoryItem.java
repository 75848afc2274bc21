/*
 * Turns one category bean into a row model for the category list. fromEntity copies the bean's
 * category, name and quantity, then switches on the category code to pick an icon resource and a
 * label formatted with the quantity. The bean itself is kept so InteractiveTypeDelegate can read
 * its state, score and memo when it binds the row.
 */
package com.galnerex.interactive.ui.items;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.galnerex.interactive.R;
import com.ixnevel.corelib.utils.XSResourceUtil;

public class CategoryItem {


    /**
     * Copied from entity.category; fromEntity switches on the same value to choose iconRes and
     * text.
     */
    public int category;
    public String title;
    /**
     * Mipmap resource id for the row icon; it is the word icon whenever the category code has no
     * case of its own.
     */
    public int iconRes;
    //单词/句子/课文/练习
    public String text;
    public int quantity;

    /**
     * Source bean, kept so the row binder can read fields that are not copied here.
     */
    public XSUnFinishWorkDetailEntity.CategoryBean entity;


    /**
     * Expects a non-null bean, since its fields are read directly. For example, category 183 with
     * quantity 5 gives txt_interactive_type_pian formatted with 5 and the reading icon.
     */
    public static CategoryItem fromEntity(XSUnFinishWorkDetailEntity.CategoryBean entity) {
        CategoryItem item = new CategoryItem();
        item.entity = entity;
        item.category = entity.category;
        item.title = entity.name;
        item.quantity = entity.quantity;


        // Default icon, kept by the default case, which sets only the text.
        int iconRes = R.mipmap.ic_types_word;
        switch (entity.category) {
            case 1:
                iconRes = R.mipmap.ic_types_word;
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_words, entity.quantity);
                break;
            case 2:
                iconRes = R.mipmap.ic_types_sentence;
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_sentence, entity.quantity);
                break;
            case 3:
                iconRes = R.mipmap.ic_types_article_dictation;
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_lesson, entity.quantity);
                break;
            case 4:
                iconRes = R.mipmap.ic_types_playrole;
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_role_play, entity.quantity);
                break;
            // Codes 20 and 180 share one label string and differ only in icon, as do 182 and 183.
            // Codes 181 and 184 to 186 use the big-question label that unknown codes also get.
            case 20:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_common, entity.quantity);
                iconRes = R.mipmap.ic_types_dictation;
                break;
            case 180:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_common, entity.quantity);
                iconRes = R.mipmap.ic_types_single_select;
                break;
            case 181:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_big_question, entity.quantity);
                iconRes = R.mipmap.ic_types_accomplish_sentence;
                break;
            case 182:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_pian, entity.quantity);
                iconRes = R.mipmap.ic_types_cloze;
                break;
            case 183:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_pian, entity.quantity);
                iconRes = R.mipmap.ic_types_reading;
                break;
            case 184:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_big_question, entity.quantity);
                iconRes = R.mipmap.ic_types_complete;
                break;
            case 185:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_big_question, entity.quantity);
                iconRes = R.mipmap.ic_types_translate;
                break;
            case 186:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_big_question, entity.quantity);
                iconRes = R.mipmap.ic_types_composition;
                break;
            default:
                item.text = XSResourceUtil.getString(R.string.txt_interactive_type_big_question, entity.quantity);
                break;
        }
        item.iconRes = iconRes;
        return item;
    }
}

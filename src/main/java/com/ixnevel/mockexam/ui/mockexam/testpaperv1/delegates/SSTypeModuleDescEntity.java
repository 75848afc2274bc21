/*
 * Row data for a paper part's description, drawn by SSTypeModuleDesc.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 模块说明
 */
public class SSTypeModuleDescEntity {
    public String text;

    public SSTypeModuleDescEntity(String text) {
        this.text = text;
    }
}

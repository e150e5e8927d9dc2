/*
 * Holds an edit request: a list of input/output path pairs plus the editor's settings.
 */
package com.zalrevio.library_photo.option;

import java.util.List;

import me.kareluo.imaging.EditConfig;

/**
 * The images to edit (each from inPath to outPath) and the editor's settings.
 */
public class EditImageOption {
    /**
     * Each pair names one image's source and destination.
     */
    private List<PathGroup> pathGroups;
    /**
     * One EditConfig sits beside the whole list, not one per pair.
     */
    private EditConfig option;

    public static class PathGroup {
        public String inPath;
        public String outPath;
    }

    public List<PathGroup> getPathGroups() {
        return pathGroups;
    }

    public void setPathGroups(List<PathGroup> pathGroups) {
        this.pathGroups = pathGroups;
    }

    public EditConfig getOption() {
        return option;
    }

    public void setOption(EditConfig option) {
        this.option = option;
    }
}

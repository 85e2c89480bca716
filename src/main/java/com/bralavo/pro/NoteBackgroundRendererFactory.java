/*
 * Static entry point that builds a NoteBackgroundRenderer for a note view.
 */
package com.bralavo.pro;

import com.bralavo.widget.editor.NoteInterface;

public class NoteBackgroundRendererFactory {

    public static NoteBackgroundRenderer create(final NoteInterface ni){
        return new NoteBackgroundRenderer(ni);
    }

}

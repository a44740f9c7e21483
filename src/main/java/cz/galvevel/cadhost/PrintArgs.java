/*
 * Invoke.parseArgs fills it by setter from JSON; a field absent from the JSON stays null, or false
 * for landscape, and printPdf is expected to reject a call without paper.
 */
package cz.galvevel.cadhost;

import app.tauri.annotation.InvokeArg;

/**
 * These are the arguments of printPdf: the PDF file, its name, the paper (A0 to A4) and whether
 * it lies in landscape.
 */
@InvokeArg
public final class PrintArgs {
    private String path;
    private String name;
    private String paper;
    private boolean landscape;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    /**
     * Jackson maps getLandscape to the property landscape like any getter.
     */
    public boolean getLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}

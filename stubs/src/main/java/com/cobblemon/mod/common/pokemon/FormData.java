/* Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.FormData (not served here): a species form. */
package com.cobblemon.mod.common.pokemon;

public class FormData {
    private final String name;
    private final float maleRatio;

    /** maleRatio is the share of males from 0 to 1; -1 marks a genderless form. */
    public FormData(String name, float maleRatio) {
        this.name = name;
        this.maleRatio = maleRatio;
    }

    public float getMaleRatio() {
        return maleRatio;
    }

    @Override
    public String toString() {
        return name;
    }
}

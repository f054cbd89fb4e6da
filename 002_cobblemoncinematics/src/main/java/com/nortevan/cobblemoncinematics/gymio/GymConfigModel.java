package com.nortevan.cobblemoncinematics.gymio;

/** JSON shape of a gym's size and entity settings. */
public final class GymConfigModel {
    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public boolean includeEntities;
}

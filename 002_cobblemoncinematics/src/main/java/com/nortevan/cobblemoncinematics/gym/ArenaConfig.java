/*
 * Plain data shape that Gson fills from a gym's JSON config file.
 */
package com.nortevan.cobblemoncinematics.gym;

import java.util.Map;

public class ArenaConfig {
    public int sizeX, sizeY, sizeZ;
    public boolean includeEntities;
    public String mode;
    public Map<String, Gym.Point> points;
}

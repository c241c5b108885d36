package lib.flashsupport.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One flash animation: for each frame number (as a string) the images of all layers, top layer
 * first.
 */
public class AnimData {
    public final Map<String, ArrayList<KeyFrameData>> keyFrameData = new HashMap<>();
}

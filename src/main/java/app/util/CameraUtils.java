/*
 * Helpers for the camera and recording screens: text for logs and file names, string resources for
 * loop effects and tooltips, and the choice of a frame-rate range, lens and preview resolution
 * from what a camera reports. Each selector filters its input, then falls back step by step to a
 * looser choice, ending at the first element or a fixed default. Resolution choice goes through
 * the singleton INSTANCE because chooseBestResolution and getMaxCamHeight are instance methods,
 * and getMaxCamHeight derives a height ceiling from the system screen width. The selectors log
 * their picks through Logger under the "Utils" tag.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import co.talvovel.android.R;
import co.talvovel.android.views.record.CameraFacing;
import co.talvovel.android.views.record.LoopEffectType;

import camera.FpsRange;
import camera.Resolution;

import camera.LensType;

import app.media.Logger;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public final class CameraUtils {
    /**
     * The single shared instance, kept the only one by the private constructor; selectResolution
     * uses it to reach the private instance methods.
     */
    public static final CameraUtils INSTANCE = new CameraUtils();

    private CameraUtils() {}

    public final static String describeCamera(CameraFacing lens, Resolution res) {
        return "Facing: " + lens + ", " + res;
    }

    /**
     * Builds a String.format pattern with a %d slot between prefix and type, e.g. ("clip_",
     * ".mp4") gives "clip_%d.mp4".
     */
    public final static String formatFilePattern(String filePrefix, String fileType) {
        return filePrefix + "%d" + fileType;
    }

    /**
     * Maps each effect to its label string resource. A value not listed reaches default and throws
     * NoWhenBranchMatchedException, and a null effectType throws NullPointerException at the
     * switch; keep this in step with getEffectName when adding effects.
     */
    public final static int getEffectLabelRes(LoopEffectType effectType) {
        switch (effectType) {
            case ECHO:
                return R.string.y_label_echo;
            case SEESAW:
                return R.string.y_label_seesaw;
            case SLACK:
                return R.string.y_label_slack;
            case SPIRAL:
                return R.string.y_label_spiral;
            case GLIDE:
                return R.string.y_label_glide;
            default: throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Gives a lower-case plain-text name for each effect, with the same behavior for unlisted
     * values as getEffectLabelRes.
     */
    public final static String getEffectName(LoopEffectType effectType) {
        switch (effectType) {
            case ECHO:
                return "echo";
            case SEESAW:
                return "seesaw";
            case SLACK:
                return "slack";
            case SPIRAL:
                return "spiral";
            case GLIDE:
                return "glide";
            default: throw new NoWhenBranchMatchedException();
        }
    }

    public final static String describeBitmap(Bitmap bitmap) {
        // Integer division by 1024 truncates, so an allocation of 3,000,000 bytes reports 2929.
        String size = (bitmap.getAllocationByteCount() / 1024) + " bytes";
        String res = "("+bitmap.getWidth()+"*"+bitmap.getHeight()+")";
        return "Size: "+size+", Resolution: "+res;
    }

    /**
     * Derives a height ceiling from the screen width in pixels: wider than 1080 gives 720,
     * 721..1080 gives 648, 641..720 gives 504, and 640 or less gives the width minus 100 (600
     * becomes 500).
     */
    private final int getMaxCamHeight() {
        int maxWidth = getScreenWidth();

        if(maxWidth <= 1080) {
            if(maxWidth > 720) {
                maxWidth = 648;
            } else if(maxWidth > 640) {
                maxWidth = 504;
            } else {
                maxWidth -= 100;
            }
        } else {
            maxWidth = 720;
        }
        return maxWidth;
    }

    /**
     * Reads the system Resources, so no Context is needed.
     */
    public final static int getScreenWidth() {
        Resources res = Resources.getSystem();
        return res.getDisplayMetrics().widthPixels;
    }

    /**
     * Only FRONT gets the front tooltip; BACK, any other value and null all get the rear one.
     */
    public final static String getCameraTooltip(Context context, CameraFacing cameraLens) {
        if(cameraLens == CameraFacing.FRONT) {
            return context.getString(R.string.y_front_camera_tooltip);
        } else {
            return context.getString(R.string.y_rear_camera_tooltip);
        }
    }

    /**
     * Among ranges whose max is at most 30000 and min at least 20000, the one with the smallest
     * max-min span wins, and a tie keeps the earlier one because the compare is strict. Example:
     * [15000,30000] is filtered out, [24000,30000] spans 6000 and [30000,30000] spans 0, so
     * [30000,30000] is returned. With no candidate the first input range is returned, and an empty
     * input makes CollectionsKt.first throw NoSuchElementException.
     */
    public final static FpsRange selectFpsRange(Iterable<FpsRange> fpsRange) {
        FpsRange selectedRange = null;
        ArrayList<FpsRange> candidates = new ArrayList<>();

        for (FpsRange it : fpsRange) {
            if (it.getMax() <= 30000 && it.getMin() >= 20000) {
                candidates.add(it);
            }
        }

        // Narrowest range among the candidates
        Iterator<FpsRange> iterator = candidates.iterator();
        FpsRange narrowest;
        if (!iterator.hasNext()) {
            narrowest = null;
        } else {
            narrowest = iterator.next();
            if (iterator.hasNext()) {
                int minSpan = narrowest.getMax() - narrowest.getMin();

                do {
                    FpsRange next = iterator.next();
                    int span = next.getMax() - next.getMin();
                    if (minSpan > span) {
                        narrowest = next;
                        minSpan = span;
                    }
                } while (iterator.hasNext());
            }
        }

        selectedRange = narrowest;
        if (selectedRange == null) {
            selectedRange =  CollectionsKt.first(fpsRange);
        }
        return selectedRange;
    }

    public final static Resolution selectResolution(Iterable<Resolution> resolutions) {
        return CameraUtils.INSTANCE.chooseBestResolution(resolutions);
    }

    /**
     * Returns the first lens equal to LensType.Back.INSTANCE when cameraLens is BACK. Otherwise
     * (FRONT, any other value or null) it returns the first lens equal to LensType.Front.INSTANCE.
     * Each search throws NoSuchElementException when it runs out of elements, and the catch turns
     * that into the first lens of the input.
     */
    public final static LensType selectLens(CameraFacing cameraLens, Iterable<? extends LensType> lens) {
        LensType selectedLens;
        try {
            if(cameraLens == CameraFacing.BACK) {
                Iterator<? extends LensType> iterator = lens.iterator();
                LensType candidate;
                do {
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    candidate = iterator.next();
                } while (!Objects.equals(candidate, LensType.Back.INSTANCE));
                selectedLens = candidate;
            } else {
                Iterator<? extends LensType> iterator = lens.iterator();
                LensType candidate;
                do {
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    candidate = iterator.next();
                } while (!Objects.equals(candidate, LensType.Front.INSTANCE));
                selectedLens = candidate;
            }
        } catch ( NoSuchElementException e) {
            Logger.warning("Utils", "No Lens selected, using fallback");
            // An exception thrown here is not caught, so an empty lens collection makes the method
            // throw NoSuchElementException.
            selectedLens = CollectionsKt.first(lens);
        }
        Logger.info("Utils", "Selected Camera Lens = " + selectedLens);

        return selectedLens;
    }

    /**
     * Chooses a preview size in tiers, each limited to heights from 360 to getMaxCamHeight()
     * inclusive and taking the largest getArea() within the tier. The tiers are: aspect ratio
     * above 1.7777778F, then exactly 1.7777778F, then exactly 1.3333334F, then any ratio. If no
     * resolution fits the height window, the widest aspect ratio overall wins regardless of
     * height, and 640x360 is returned only for an empty input. The Iterable is walked several
     * times, so it must yield the same elements on each pass.
     */
    private final Resolution chooseBestResolution(Iterable<Resolution> resolution) {
        int maxCamHeight = getMaxCamHeight();
        int minCamHeight = 360;

        // toList walks the whole Iterable just for this log line.
        Logger.info("Utils", CollectionsKt.toList(resolution).toString());
        Logger.info("Utils", "Selected Max Cam Height=" + maxCamHeight + ", Min Cam Height=" + minCamHeight);

        ArrayList<Resolution> candidates = new ArrayList<>();

        for (Resolution it : resolution) {
            int height = it.height;
            // Example: on a 1080-pixel-wide screen the window is 360..648, so any resolution 720
            // high is skipped in this tier and the next three.
            if (minCamHeight <= height && height <= maxCamHeight && it.getAspectRatio() > 1.7777778F) {
                candidates.add(it);
            }
        }

        Iterator<Resolution> iterator = candidates.iterator();
        Resolution largest;
        if (!iterator.hasNext()) {
            largest = null;
        } else {
            largest = iterator.next();
            if (iterator.hasNext()) {
                int maxArea = largest.getArea();

                do {
                    Resolution next = iterator.next();
                    int area = next.getArea();
                    // The strict compare keeps the first of equal-area candidates; the same rule
                    // holds in every tier below.
                    if (maxArea < area) {
                        largest = next;
                        maxArea = area;
                    }
                } while (iterator.hasNext());
            }
        }

        Resolution selectedRes = largest; // wider than 16:9

        if (selectedRes == null) {
            ArrayList<Resolution> candidates2 = new ArrayList<>();

            for (Resolution it : resolution) {
                int height = it.height;
                if (minCamHeight <= height && height <= maxCamHeight) {
                    // Exact float equality, so only a getAspectRatio() that yields exactly this
                    // float joins the tier.
                    if (it.getAspectRatio() == 1.7777778F) {
                        candidates2.add(it);
                    }
                }
            }

            Iterator<Resolution> iterator2 = candidates2.iterator();
            Resolution largest2;
            if (!iterator2.hasNext()) {
                largest2 = null;
            } else {
                largest2 = iterator2.next();
                if (iterator2.hasNext()) {
                    int maxArea = largest2.getArea();

                    do {
                        Resolution next = iterator2.next();
                        int area = next.getArea();
                        if (maxArea < area) {
                            largest2 = next;
                            maxArea = area;
                        }
                    } while (iterator2.hasNext());
                }
            }

            selectedRes = largest2; // 16:9
        }

        if(selectedRes == null) {
            ArrayList<Resolution> candidates2 = new ArrayList<>();

            for (Resolution it : resolution) {
                int height = it.height;
                if (minCamHeight <= height && height <= maxCamHeight) {
                    if (it.getAspectRatio() == 1.3333334F) {
                        candidates2.add(it);
                    }
                }
            }

            Iterator<Resolution> iterator2 = candidates2.iterator();
            Resolution largest2;
            if (!iterator2.hasNext()) {
                largest2 = null;
            } else {
                largest2 = iterator2.next();
                if (iterator2.hasNext()) {
                    int maxArea = largest2.getArea();

                    do {
                        Resolution next = iterator2.next();
                        int area = next.getArea();
                        if (maxArea < area) {
                            largest2 = next;
                            maxArea = area;
                        }
                    } while (iterator2.hasNext());
                }
            }

            selectedRes = largest2; // 4:3
        }

        if(selectedRes == null) {
            ArrayList<Resolution> candidates2 = new ArrayList<>();

            for (Resolution it : resolution) {
                int height = it.height;
                if (minCamHeight <= height && height <= maxCamHeight) {
                    candidates2.add(it);
                }
            }

            Iterator<Resolution> iterator2 = candidates2.iterator();
            Resolution largest2;
            if (!iterator2.hasNext()) {
                largest2 = null;
            } else {
                largest2 = iterator2.next();
                if (iterator2.hasNext()) {
                    int maxArea = largest2.getArea();

                    do {
                        Resolution next = iterator2.next();
                        int area = next.getArea();
                        if (maxArea < area) {
                            largest2 = next;
                            maxArea = area;
                        }
                    } while (iterator2.hasNext());
                }
            }

            selectedRes = largest2; // any aspect ratio
        }

        // Reached only when no resolution lies inside the height window; the height limits are
        // dropped here.
        if (selectedRes == null) {
            // Widest aspect ratio among all resolutions
            Iterator<Resolution> iterator2 = resolution.iterator();
            Resolution widest = null;
            if (iterator2.hasNext()) {
                widest = iterator2.next();
                if (iterator2.hasNext()) {
                    float maxRatio = widest.getAspectRatio();

                    do {
                        Resolution next = iterator2.next();
                        float ratio = next.getAspectRatio();
                        // Float.compare orders the ratios, and a tie keeps the earlier resolution.
                        if (Float.compare(maxRatio, ratio) < 0) {
                            widest = next;
                            maxRatio = ratio;
                        }
                    } while (iterator2.hasNext());
                }
            }
            selectedRes = widest;
        }

        Logger.info("Utils", "Selected Resolution = " + selectedRes);

        // null remains only for an empty input, since the widest-ratio pass returns an element for
        // any non-empty input.
        return selectedRes == null ? new Resolution(640, 360) : selectedRes;
    }
}

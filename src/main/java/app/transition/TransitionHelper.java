package app.transition;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OneShotPreDrawListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Transitions are passed as Object so each subclass decides which transition types it accepts;
 * canHandle reports whether this helper accepts a given one.
 */
public abstract class TransitionHelper {

    public abstract boolean canHandle(Object transition);

    public abstract void removeTarget(Object transition, View view);

    public abstract void addTarget(Object transition, View view);

    public abstract void setTargets(Object transition, ArrayList<View> views, ArrayList<View> tabcontent);

    public abstract void addTargets(Object transition, ArrayList<View> views);

    public abstract void beginTransition(ViewGroup sceneRoot, Object transition);

    /**
     * Adds the start view and then, breadth-first, all of its descendants to the list.
     * Views that were already in the list before this call are not added again.
     */
    protected static void addViewAndDescendants(List<View> views, View startView) {
        // Only entries that were present before the call are checked for duplicates. Views added
        // during this call come from one tree, where a view has a single parent, so they cannot
        // repeat.
        final int startIndex = views.size();
        if (containsBeforeIndex(views, startView, startIndex)) {
            return;
        }
        views.add(startView);
        // The list itself is the breadth-first queue: index walks forward while children are
        // appended behind it, and the loop ends when no more are added. Example: A with children B
        // and C gives A, B, C, then B's children, then C's.
        for (int index = startIndex; index < views.size(); index++) {
            View view = views.get(index);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int childIndex = 0; childIndex < count; childIndex++) {
                    View child = viewGroup.getChildAt(childIndex);
                    // A child already in the list before the call is neither added nor descended
                    // into, so its subtree is not walked from here.
                    if (!containsBeforeIndex(views, child, startIndex)) {
                        views.add(child);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the view is found among the first maxIndex entries of the list.
     */
    private static boolean containsBeforeIndex(List<View> views, View view, int maxIndex) {
        // Compares by identity, not equals, and only the first maxIndex entries.
        for (int i = 0; i < maxIndex; i++) {
            if (views.get(i) == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility method to add all visible views recursively. A ViewGroup that is a
     * transition group is added as a whole instead of descending into its children.
     * @param views A list of views to add to.
     * @param view The view to check for visibility and recursively add.
     */
    void addVisibleViews(ArrayList<View> views, View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // When this check holds, the group is added as one entry and its children are not
                // visited.
                if (ViewGroupCompat.isTransitionGroup(viewGroup)) {
                    views.add(viewGroup);
                } else {
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = viewGroup.getChildAt(i);
                        addVisibleViews(views, child);
                    }
                }
            } else {
                views.add(view);
            }
        }
    }

    /**
     * Utility method to find views by their transition names.
     * @param namedViews Map from transition names to views from which Views will be added.
     * @param view The base View in which to find Views; if this View has a transition name
     *             then it will be added to namedViews. Its visible descendants are checked too.
     */
    void findNamedViews(Map<String, View> namedViews, View view) {
        // Walk is depth-first pre-order and put replaces, so a later view with the same name, such
        // as a descendant of an earlier one, wins.
        if (view.getVisibility() == View.VISIBLE) {
            String transitionName = ViewCompat.getTransitionName(view);
            if (transitionName != null) {
                namedViews.put(transitionName, view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    findNamedViews(namedViews, viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Returns the on-screen bounding box of the given view.
     */
    protected void getBoundsOnScreen(View view, Rect epicenter) {
        // Example: a top-left corner at (100, 200) and a size of 50x30 give the rect (100, 200,
        // 150, 230).
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        epicenter.set(loc[0], loc[1], loc[0] + view.getWidth(),
                loc[1] + view.getHeight());
    }

    public abstract void setEpicenterTargets(Object transition, View sceneRoot,
            ArrayList<View> exitingViews);

    public abstract void setEpicenterRect(Object transition, Rect epicenterRect);

    public abstract Object cloneTransition(Object transition);

    public abstract void replaceTargets(Object transition, ArrayList<View> sharedElements,
            ArrayList<View> sharedElementsTabContent);

    public abstract void setSharedTarget(Object transition, View canvas);

    public abstract void setSharedTargets(Object transition, View canvas, ArrayList<View> details);

    public abstract Object mergeTransitionsTogether(Object transition1, Object transition2,
            Object transition3);

    public abstract Object mergeTransitionsInSequence(Object exitTransition,
            Object sharedElementTransition, Object enterTransition);

    public abstract Object wrapTransition(Object transition);

    /** Captures the current transition names of the views and then clears them. */
    ArrayList<String> captureTransitionNames(ArrayList<View> views) {
        final int numViews = views.size();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < numViews; i++) {
            View view = views.get(i);
            // Null values are kept so that names stays index-aligned with views.
            names.add(ViewCompat.getTransitionName(view));
            ViewCompat.setTransitionName(view, null);
        }
        return names;
    }

    /**
     * Moves each transition name of sharedElementsOut, through nameOverrides, onto the view of
     * sharedElementsIn whose entry in names matches, and schedules restoring the original names.
     * @param sceneRoot The root of the view hierarchy.
     * @param sharedElementsOut views whose names are handed over, index-aligned with
     *                          sharedElementsIn
     * @param sharedElementsIn views that receive the names, index-aligned with names
     * @param names The transition names of sharedElementsIn
     * @param nameOverrides maps the names of sharedElementsOut to the names of sharedElementsIn
     */
    void swapNamedViews(View sceneRoot, final ArrayList<View> sharedElementsOut,
            final ArrayList<View> sharedElementsIn, final ArrayList<String> names,
            Map<String, String> nameOverrides) {
        // numSharedElements comes from sharedElementsIn but also bounds the indexes into
        // sharedElementsOut and names, so those lists must hold at least as many entries.
        final int numSharedElements = sharedElementsIn.size();
        final ArrayList<String> outNames = new ArrayList<String>();
        for (int i = 0; i < numSharedElements; i++) {
            View view = sharedElementsOut.get(i);
            String name = ViewCompat.getTransitionName(view);
            // Every value read is kept, null included, so the restore below can index outNames by
            // i.
            outNames.add(name);
            if (name != null) {
                ViewCompat.setTransitionName(view, null);
                String mappedName = nameOverrides.get(name);
                // Only the first matching entry in names receives the value; if none match, no
                // view in sharedElementsIn receives it.
                for (int j = 0; j < numSharedElements; j++) {
                    if (mappedName.equals(names.get(j))) {
                        ViewCompat.setTransitionName(sharedElementsIn.get(j), name);
                        break;
                    }
                }
            }
        }
        // The runnable captures the lists themselves, so changes made to them before it runs are
        // seen when it runs.
        OneShotPreDrawListener.add(sceneRoot, new Runnable() {
            @Override
            public void run() {
                // Restores by index: sharedElementsIn from names, sharedElementsOut from outNames.
                for (int i = 0; i < numSharedElements; i++) {
                    ViewCompat.setTransitionName(sharedElementsIn.get(i), names.get(i));
                    ViewCompat.setTransitionName(sharedElementsOut.get(i), outNames.get(i));
                }
            }
        });
    }

    /**
     * Schedules replacing the transition name of each named view with the key that maps
     * to it in nameOverrides.
     * @param sceneRoot The root of the Scene in which the view hierarchies exist.
     * @param views The views for which names will be overridden.
     * @param nameOverrides Map whose keys are the new transition names of the views.
     */
    void scheduleNameOverrides(View sceneRoot, final ArrayList<View> views,
            final Map<String, String> nameOverrides) {
        OneShotPreDrawListener.add(sceneRoot, new Runnable() {
            @Override
            public void run() {
                int numSharedElements = views.size();
                for (int i = 0; i < numSharedElements; i++) {
                    View view = views.get(i);
                    String currentName = ViewCompat.getTransitionName(view);
                    // Views with a null value are left alone; for the others, findKeyByValue may
                    // return null, and that null is what gets set.
                    if (currentName != null) {
                        String newName = findKeyByValue(nameOverrides, currentName);
                        ViewCompat.setTransitionName(view, newName);
                    }
                }
            }
        });
    }

    /**
     * Schedules replacing the transition name of each view with the value that nameMap
     * maps its current name to.
     * @param sceneRoot The root of the Scene in which the view hierarchies exist.
     * @param views The views to rename.
     * @param nameMap Map from the current names to the new names.
     */
    void scheduleRestoreNames(ViewGroup sceneRoot, final ArrayList<View> views,
            final Map<String, String> nameMap) {
        OneShotPreDrawListener.add(sceneRoot, new Runnable() {
            @Override
            public void run() {
                int numSharedElements = views.size();
                for (int i = 0; i < numSharedElements; i++) {
                    View view = views.get(i);
                    String originalName = ViewCompat.getTransitionName(view);
                    // A view whose current value is not a key of nameMap receives null.
                    String changedName = nameMap.get(originalName);
                    ViewCompat.setTransitionName(view, changedName);
                }
            }
        });
    }

    /**
     * Returns the key from map that maps to the first instance of value.
     */
    static String findKeyByValue(Map<String, String> map, String value) {
        // When several keys share the value, the map's iteration order decides which key is
        // returned; null when none match. value must not be null.
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    protected static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public abstract void mergeAllTransitions(Object overallTransition, Object viewTransition,
            ArrayList<View> viewsAll, Object sharedElementTransitionSet,
            ArrayList<View> viewsInChosen, Object enterTransitionSet,
            ArrayList<View> viewsInBoTabContent);
}

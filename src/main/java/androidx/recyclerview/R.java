package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled = 2130968958;
    public static int fastScrollHorizontalThumbDrawable = 2130968959;
    public static int fastScrollHorizontalTrackDrawable = 2130968960;
    public static int fastScrollVerticalThumbDrawable = 2130968961;
    public static int fastScrollVerticalTrackDrawable = 2130968962;
    public static int layoutManager = 2130969087;
    public static int recyclerViewStyle = 2130969351;
    public static int reverseLayout = 2130969356;
    public static int spanCount = 2130969399;
    public static int stackFromEnd = 2130969410;
    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 2131165348;
    public static int fastscroll_margin = 2131165349;
    public static int fastscroll_minimum_range = 2131165350;
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165358;
    public static int item_touch_helper_swipe_escape_max_velocity = 2131165359;
    public static int item_touch_helper_swipe_escape_velocity = 2131165360;
    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation = 2131296580;
    private id() {}
  }

  public static final class styleable {
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
    public static int[] RecyclerView = new int[] {
      16842948,
      16842987,
      16842993,
      2130968958,
      2130968959,
      2130968960,
      2130968961,
      2130968962,
      2130969087,
      2130969356,
      2130969399,
      2130969410
    };
    private styleable() {}
  }
}

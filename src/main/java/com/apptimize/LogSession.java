/*
 * Links experiment rules to live UI elements: activities, views wrapped in ValueHolder, and
 * arbitrary objects. Each kind has its own BindingCache that holds a lazily built RuleSet and Rule
 * list per element. When an element appears, its records are queued on the ExperimentManager; when
 * it goes away, they are removed and the binding is released. Most entry points call
 * taskQueue.checkThread first, so callers must be on the dispatcher's thread, and deferred work is
 * posted to the same MainThreadDispatcher. ViewTreeObserver layout and scroll listeners keep
 * bindings current as the screen changes.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogSession
{
  static final String logTag = LogSession.class.getSimpleName();
  public static boolean debugFlag;
  ImageLoader imageLoader;
  ViewState viewState;
  final ExperimentManager manager;
  private final BindingCache<Activity> activityCache;
  final BindingCache<Object> objectCache;
  BindingCache<ValueHolder> viewCache;
  /**
   * Per target, whether its activity was enabled when bindTarget ran; weak keys let entries drop
   * once the target is no longer reachable.
   */
  final Map<Object, Boolean> enabledByTarget;
  private final Hooks hookImpl;
  private ViewBinder registry;
  WindowTracker observer;
  final NodeFactory coreManager;
  final MainThreadDispatcher taskQueue;
  final BindingSync bindingSync;
  private WysiwygController callbacks;
  /**
   * At most one layout listener per view, so re-attaching to the same view replaces the old one
   * instead of stacking; weak keys let the map forget discarded views.
   */
  private final Map<View, GlobalLayoutListener> layoutListeners = new WeakHashMap();
  /**
   * One shared instance for every observer, which lets attachLayoutListeners remove it and add it
   * again without registering it twice.
   */
  private final ScrollChangeListener scrollListener = new ScrollChangeListener(this);
  /**
   * When true, only activities that AppUtils reports as explicitly enabled receive full bindings.
   */
  final boolean explicitOnly;
  private static final String[] lookupNames;

  // Decodes the lookup strings used by this class.
  static
  {
    // Fills slots 0 to 5 in order, one per pass: the default case fills slot 0, and case 4 fills
    // slot 5 and publishes the array to lookupNames.
    String[] names = new String[6];
    String[] target = names;
    int index = 0;
    String chunk = "";
    int prevCase = -1;
    outer:
    while (true) {
      int state = prevCase;
      char[] chars = chunk.toCharArray();
      int length = chars.length;
      int i = 0;
      int n = length;
      char[] chars1 = chars;
      int mode;
      if (length == 1) {
        mode = 0;
      }
      else {
        mode = 1;
      }
      while (true) {
        if (mode == 0) {
          char[] chars2 = chars1;
          int offset = i;
          while (true) {
            char c = chars2[offset];
            int key;
            // The key cycles through five values by character position, as in the other decoding
            // block, but with a different set of values.
            switch (i % 5)
            {
              case 0:
                key = 37;
                break;
              case 1:
                key = 88;
                break;
              case 2:
                key = 70;
                break;
              case 3:
                key = 80;
                break;
              default:
                key = 72;
            }
            chars2[offset] = (char)(c ^ key);
            i++;
            if (n != 0) {
              break;
            }
            chars2 = chars1;
            offset = n;
          }
          mode = 1;
        }
        else {
          if (n > i) {
            mode = 0;
          }
          else {
            String decoded = new String(chars1).intern();
            int offset = n;
            switch (state)
            {
              case 0:
                target[index] = decoded;
                target = names;
                index = 2;
                chunk = "";
                prevCase = 1;
                continue outer;
              case 1:
                target[index] = decoded;
                target = names;
                index = 3;
                chunk = "";
                prevCase = 2;
                continue outer;
              case 2:
                target[index] = decoded;
                target = names;
                index = 4;
                chunk = "";
                prevCase = 3;
                continue outer;
              case 3:
                target[index] = decoded;
                target = names;
                index = 5;
                chunk = "";
                prevCase = 4;
                continue outer;
              case 4:
                target[index] = decoded;
                lookupNames = names;
                break outer;
              default:
                target[index] = decoded;
                target = names;
                index = 1;
                chunk = "";
                prevCase = 0;
                continue outer;
            }
          }
        }
      }
    }

  }

  /**
   * The order of construction matters. The registry must exist before coreManager, and it receives
   * coreManager only after that is built. initModules then registers property binders on the
   * finished registry. bindingSync is created before imageLoader.setListener so the loader never
   * gets null. lifecycleSource and uploader may be null, but imageLoader and manager are used
   * directly here and must not be null.
   */
  public LogSession(ClassLoader classLoader, LifecycleSource lifecycleSource, EventUploader uploader, TaskRunner storeOwner, ExperimentManager manager, MainThreadDispatcher dispatcher, ImageLoader imageLoader, boolean explicitOnly)
  {
    boolean debug = debugFlag;
    this.activityCache = new BindingCache(true);
    this.objectCache = new BindingCache(true);
    this.viewCache = new BindingCache(false);
    this.enabledByTarget = new WeakHashMap();
    this.viewState = ViewState.initial();
    this.callbacks = null;
    this.taskQueue = dispatcher;
    this.imageLoader = imageLoader;
    this.manager = manager;
    this.observer = new WindowTracker(dispatcher, storeOwner);
    this.observer.addListener(new WindowTrackerListener(this, null));
    this.registry = new ViewBinder();
    this.hookImpl = new Hooks(this);
    this.coreManager = new NodeFactory(classLoader, this.registry, dispatcher, this.hookImpl, storeOwner);
    this.explicitOnly = explicitOnly;
    this.registry.setNodeFactory(this.coreManager);
    initModules(this.registry, imageLoader);
    this.bindingSync = new BindingSync(this, uploader, storeOwner.getStore(), dispatcher);
    if (lifecycleSource != null) {
      lifecycleSource.register(new ActivityLifecycleListener(this, null));
    }
    if (uploader != null) {
      uploader.setCommandHandler(this.getCallbacks());
    }
    imageLoader.setListener(this.bindingSync);
    // If the manager already holds a snapshot, a refresh that is not forced is posted right away
    // rather than waiting for the next experiment event.
    if (manager.getSnapshot() != null) {
      scheduleRefresh(false);
    }
    manager.addExperimentListener(new FlushCallback(this, null));
    // The setup listeners are added only when Config reports it is set up at construction time;
    // setting up later does not add them.
    if (Config.isSetUp()) {
      if (lifecycleSource != null) {
        lifecycleSource.register(new SetupCollectorListener(this, null));
      }
      this.coreManager.getEvents().addListener(new SetupNodeListener(this, null));
    }
    if (debug) {
      Traceable.debugCounter += 1;
    }
  }

  /**
   * Registers the property binders for each widget family on the binder; resource and image
   * binders share the loader's Resources.
   */
  private static void initModules(ViewBinder binder, ImageLoader imageLoader)
  {
    Resources resources = imageLoader.getResources();
    ResourcePropertyBinders.register(binder, resources);
    ImagePropertyBinders.register(binder, resources, imageLoader);
    ViewPropertyBinders.register(binder);
    TextPropertyBinders.register(binder);
    ButtonPropertyBinders.register(binder);
    LayoutPropertyBinders.register(binder);
    CompoundButtonPropertyBinders.register(binder);
    ProgressBarPropertyBinders.register(binder);
    SeekBarPropertyBinders.register(binder);
    RatingBarBindings.bindRatingBar(binder);
    AdapterViewPropertyBinders.register(binder);
    AnimationPropertyBinders.register(binder, imageLoader);
    ScrollViewRegistrar.register(binder);
  }

  /**
   * The refresh itself is posted to the dispatcher; true forces it, as refreshAll does, and false
   * is the passive refresh done at startup.
   */
  void scheduleRefresh(boolean refresh)
  {
    this.taskQueue.post(new SessionArgs(this, refresh));
  }

  /**
   * Returns the activity's binding JSON followed by each cached view binding; if the activity is
   * not enabled, the array stays empty.
   */
  public JSONArray getBindingsJson(Activity activity)
  {
    boolean debug = debugFlag;
    this.taskQueue.checkActivity(activity);
    this.taskQueue.checkThread();
    JSONArray json = new JSONArray();
    if (this.isEnabledFor(activity))
    {
      json.put(this.getActivityBinding(activity).toJson());
      Iterator iterator = this.viewCache.bindings().iterator();
      do
      {
        if (!iterator.hasNext())
          break;
        json.put(((RuleSet)iterator.next()).toJson());
      }
      while (!debug);
    }
    return json;
  }

  /**
   * Cache-or-create: the first call builds the RuleSet from the current viewState and stores it,
   * and later calls for the same activity return that same instance.
   */
  final RuleSet getActivityBinding(Activity activity)
  {
    this.taskQueue.checkActivity(activity);
    this.taskQueue.checkThread();
    RuleSet preset = this.activityCache.getBinding(activity);
    if (preset != null) {
      return preset;
    }
    RuleSet binding = RuleSet.forActivity(activity, this.viewState, this.coreManager);
    this.activityCache.putBinding(activity, binding);
    return binding;
  }

  /**
   * Same cache-or-create pattern, keyed by the holder. The activity and root are used only when a
   * new binding is built.
   */
  RuleSet getViewBinding(Activity activity, ValueHolder holder, View root)
  {
    this.taskQueue.checkThread();
    RuleSet binding = this.viewCache.getBinding(holder);
    if (binding != null) {
      return binding;
    }
    binding = RuleSet.forView(holder, activity, root, this.viewState, this.coreManager);
    this.viewCache.putBinding(holder, binding);
    return binding;
  }

  /**
   * Keyed by the object itself; view and index matter only for the first call, because later calls
   * return the cached binding.
   */
  RuleSet getObjectBinding(Object object, View view, Integer index)
  {
    this.taskQueue.checkThread();
    RuleSet binding = this.objectCache.getBinding(object);
    if (binding != null) {
      return binding;
    }
    binding = RuleSet.forObject(object, view, index, this.viewState, this.coreManager);
    this.objectCache.putBinding(object, binding);
    return binding;
  }

  /**
   * Builds a single rule from lookup slot 5 and the activity's class, with no owning activity
   * class, then caches the list wrapping it.
   */
  final List<Rule> getActivityElements(Activity activity)
  {
    this.taskQueue.checkActivity(activity);
    this.taskQueue.checkThread();
    List rules = this.activityCache.getRules(activity);
    if (rules != null) {
      return rules;
    }
    Rule rule = RuleFactory.create(this.lookupNames[5], activity.getClass(), null);
    ActivityRuleList ruleList = new ActivityRuleList(this, rule);
    this.activityCache.putRules(activity, ruleList);
    return ruleList;
  }

  List<Rule> getViewElements(Activity activity, ValueHolder holder)
  {
    this.taskQueue.checkThread();
    List rules = this.viewCache.getRules(holder);
    if (rules != null) {
      return rules;
    }
    // For views, the rule pairs the held value's class with the activity's class, so the same view
    // class under two activities gives two different rules.
    Rule rule = RuleFactory.create(this.lookupNames[1], holder.getValue().getClass(), activity.getClass());
    ViewRuleList ruleList = new ViewRuleList(this, rule);
    this.viewCache.putRules(holder, ruleList);
    return ruleList;
  }

  List<Rule> getObjectElements(Object object, Integer index)
  {
    this.taskQueue.checkThread();
    List rules = this.objectCache.getRules(object);
    if (rules != null) {
      return rules;
    }
    // Objects use an indexed rule, so the index given on the first call becomes part of the cached
    // rule.
    Rule rule = RuleFactory.createIndexed(this.lookupNames[0], object.getClass(), null, index);
    ObjectRuleList ruleList = new ObjectRuleList(this, rule);
    this.objectCache.putRules(object, ruleList);
    return ruleList;
  }

  /**
   * Returns the unwrapped values of the view cache keys in a new list.
   */
  public List<Object> getViewObjects()
  {
    boolean debug = debugFlag;
    Object objects = new ArrayList();
    Iterator iterator = this.viewCache.keys().iterator();
    while (iterator.hasNext())
    {
      ValueHolder holder = (ValueHolder)iterator.next();
      ((List)objects).add(holder.getValue());
      if (debug) {
        break;
      }
    }
    return (List<Object>)objects;
  }

  /**
   * Concatenates bindings in a fixed order, activities first, then views, then objects, into a new
   * list the caller may modify.
   */
  final List<RuleSet> getAllBindings()
  {
    Object bindings = new ArrayList();
    ((List)bindings).addAll(this.activityCache.bindings());
    ((List)bindings).addAll(this.viewCache.bindings());
    ((List)bindings).addAll(this.objectCache.bindings());
    return (List<RuleSet>)bindings;
  }

  /**
   * checkReady is called before the refresh is posted; the refresh is forced, unlike the
   * constructor's startup refresh.
   */
  final void refreshAll()
  {
    this.taskQueue.checkReady();
    scheduleRefresh(true);
  }

  final void scheduleUpdate()
  {
    this.taskQueue.execute(new UpdateTask(this));
  }

  /**
   * optString does not throw if the key is missing, so only a missing or malformed array reaches
   * the catch below.
   */
  void applyBindings(Activity activity, JSONObject json)
  {
    this.taskQueue.checkActivity(activity);
    this.taskQueue.checkThread();
    this.bindingSync.beginUpdate(json.optString(this.lookupNames[2]));
    try
    {
      List enrollments = Enrollment.fromJson(json.getJSONArray(this.lookupNames[3]));
      // The generation is captured before loading starts, so the callback receives the value that
      // was current when the request was made.
      Integer generation = this.viewState.getGeneration();
      this.imageLoader.load(enrollments, new BindingsLoadedCallback(this, generation, enrollments));
    }
    catch (JSONException e)
    {
      Logger.infoFallbackThrowable(logTag, this.lookupNames[4], e);
    }
    // Reached after either success or a JSONException, so every beginUpdate above is matched;
    // other runtime exceptions skip this call.
    this.bindingSync.endUpdate();
  }

  void applyJson(JSONObject json)
  {
    this.bindingSync.applyJson(json);
  }

  /**
   * binding may be null, as handleActivity passes for activities that are not enabled; listeners
   * are still attached, and only apply is skipped.
   */
  void attachLayoutListeners(RuleSet binding, View view)
  {
    this.taskQueue.checkThread();
    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
    if (viewTreeObserver != null)
    {
      GlobalLayoutListener listener = new GlobalLayoutListener(this, binding);
      // put returns the listener previously stored for this view, which must come off the observer
      // or both would fire.
      GlobalLayoutListener previous = this.layoutListeners.put(view, listener);
      if (previous != null) {
        viewTreeObserver.removeOnGlobalLayoutListener(previous);
      }
      viewTreeObserver.addOnGlobalLayoutListener(listener);
      // Removing before adding keeps the shared scroll listener registered once per observer,
      // however often this runs.
      viewTreeObserver.removeOnScrollChangedListener(this.scrollListener);
      viewTreeObserver.addOnScrollChangedListener(this.scrollListener);
    }
    if (binding != null) {
      binding.apply(this.viewState);
    }
    // Closes the update even when the observer was null and nothing was attached.
    this.bindingSync.endUpdate();
  }

  final void endUpdate()
  {
    this.bindingSync.endUpdate();
  }

  final void onActivityVisible(Activity activity)
  {
    this.taskQueue.setActivity(activity);
    this.taskQueue.post(new ActivityVisibleTask(this));
  }

  void unbindActivity(Activity activity)
  {
    releaseBinding(this.activityCache.getRules(activity), this.activityCache.getBinding(activity));
  }

  /** The tests aimed at the element are no longer in view; its views get their own values back. */
  final void releaseBinding(List<Rule> rules, RuleSet binding)
  {
    // Either argument may be null. Rule-level records and the binding's own records are removed
    // independently, and the binding is released only if it exists.
    if (rules != null) {
      this.manager.removeRecords(this.viewState.recordsFor(rules));
    }
    if (binding != null) {
      this.manager.removeRecords(binding.toEvent());
      binding.release();
    }
  }

  /**
   * Enabled activities queue their full binding's records. Others queue only the records for their
   * element rules, and their listeners are attached without a binding.
   */
  final void handleActivity(Activity activity)
  {
    View view = activity.getWindow().getDecorView();
    if (this.isEnabledFor(activity))
    {
      RuleSet binding = this.getActivityBinding(activity);
      this.manager.queueRecords(binding.toEvent());
      this.attachLayoutListeners(binding, view);
      return;
    }
    this.manager.queueRecords(this.viewState.recordsFor(this.getActivityElements(activity)));
    this.attachLayoutListeners(null, view);
  }

  final void clearActivity(Activity activity)
  {
    this.taskQueue.releaseActivity(activity);
  }

  /**
   * Stores the activity's enabled state at this moment; it is not updated if explicitOnly or the
   * activity's status changes later.
   */
  void bindTarget(Object object, Activity activity)
  {
    this.enabledByTarget.put(object, this.isEnabledFor(activity));
  }

  void unbindObject(Object object)
  {
    releaseBinding(this.objectCache.getRules(object), this.objectCache.getBinding(object));
  }

  final void onObjectViewChanged(Object object, View view, Integer index)
  {
    this.taskQueue.execute(new ObjectViewTask(this, object, view, index));
  }

  void removeObject(Object object)
  {
    // The rules are read before remove, so that lookup is not affected by the removal; remove
    // supplies the binding to release.
    List<Rule> rules = this.objectCache.getRules(object);
    releaseBinding(rules, this.objectCache.remove(object));
  }

  void updateView(ValueHolder holder, View root)
  {
    this.taskQueue.post(new ViewUpdateTask(this, holder, root));
  }

  /**
   * Only the view's rule records are released here, with no binding; the cache removal itself is
   * posted to run later on the dispatcher.
   */
  void removeView(ValueHolder holder)
  {
    releaseBinding(this.viewCache.getRules(holder), null);
    this.taskQueue.post(new ViewRemovalTask(this, holder));
  }

  /**
   * With explicitOnly false, every activity is enabled. With it true, the answer comes from
   * AppUtils for that activity.
   */
  boolean isEnabledFor(Activity activity)
  {
    return (!this.explicitOnly) || (AppUtils.isExplicitlyEnabled(activity));
  }

  /**
   * Created on the first call and reused afterwards; the constructor already calls this when an
   * uploader is given.
   */
  public CommandHandler getCallbacks()
  {
    if (this.callbacks == null) {
      this.callbacks = new WysiwygController(this, null);
    }
    return this.callbacks;
  }

}

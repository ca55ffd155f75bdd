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
  final ExperimentManager eventBus;
  private final BindingCache<Activity> activityCache;
  final BindingCache<Object> objectCache;
  BindingCache<ValueHolder> viewCache;
  final Map<Object, Boolean> enabledByTarget;
  private final Hooks hookImpl;
  private ViewBinder registry;
  WindowTracker observer;
  final NodeFactory coreManager;
  final MainThreadDispatcher taskQueue;
  final BindingSync bindingSync;
  private WysiwygController callbacks;
  private final Map<View, GlobalLayoutListener> layoutListeners = new WeakHashMap();
  private final ScrollChangeListener scrollListener = new ScrollChangeListener(this);
  final boolean explicitOnly;
  private static final String[] lookupNames;

  // Decodes the lookup strings used by this class.
  static
  {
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

  public LogSession(ClassLoader classLoader, LifecycleSource lifecycleSource, EventUploader uploader, TaskRunner storeOwner, ExperimentManager manager, MainThreadDispatcher dispatcher, ImageLoader imageLoader, boolean explicitOnly)
  {
    boolean z = debugFlag;
    this.activityCache = new BindingCache(true);
    this.objectCache = new BindingCache(true);
    this.viewCache = new BindingCache(false);
    this.enabledByTarget = new WeakHashMap();
    this.viewState = ViewState.initial();
    this.callbacks = null;
    this.taskQueue = dispatcher;
    this.imageLoader = imageLoader;
    this.eventBus = manager;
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
    if (manager.getSnapshot() != null) {
      scheduleRefresh(false);
    }
    manager.addExperimentListener(new FlushCallback(this, null));
    if (Config.isSetUp()) {
      if (lifecycleSource != null) {
        lifecycleSource.register(new SetupCollectorListener(this, null));
      }
      this.coreManager.getEvents().addListener(new SetupNodeListener(this, null));
    }
    if (z) {
      Traceable.debugCounter += 1;
    }
  }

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

  void scheduleRefresh(boolean refresh)
  {
    this.taskQueue.post(new SessionArgs(this, refresh));
  }

  public JSONArray getBindingsJson(Activity paramActivity)
  {
    boolean z = debugFlag;
    this.taskQueue.checkActivity(paramActivity);
    this.taskQueue.checkThread();
    JSONArray localJSONArray = new JSONArray();
    if (this.isEnabledFor(paramActivity))
    {
      localJSONArray.put(this.getActivityBinding(paramActivity).toJson());
      Iterator localIterator = this.viewCache.bindings().iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        localJSONArray.put(((RuleSet)localIterator.next()).toJson());
      }
      while (!z);
    }
    return localJSONArray;
  }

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

  final List<Rule> getActivityElements(Activity paramActivity)
  {
    this.taskQueue.checkActivity(paramActivity);
    this.taskQueue.checkThread();
    List localList = this.activityCache.getRules(paramActivity);
    if (localList != null) {
      return localList;
    }
    Rule localElement = RuleFactory.create(this.lookupNames[5], paramActivity.getClass(), null);
    ActivityRuleList localLifecycleElement = new ActivityRuleList(this, localElement);
    this.activityCache.putRules(paramActivity, localLifecycleElement);
    return localLifecycleElement;
  }

  List<Rule> getViewElements(Activity activity, ValueHolder holder)
  {
    this.taskQueue.checkThread();
    List rules = this.viewCache.getRules(holder);
    if (rules != null) {
      return rules;
    }
    Rule rule = RuleFactory.create(this.lookupNames[1], holder.getValue().getClass(), activity.getClass());
    ViewRuleList ruleList = new ViewRuleList(this, rule);
    this.viewCache.putRules(holder, ruleList);
    return ruleList;
  }

  List<Rule> getObjectElements(Object paramObject, Integer paramInteger)
  {
    this.taskQueue.checkThread();
    List localList = this.objectCache.getRules(paramObject);
    if (localList != null) {
      return localList;
    }
    Rule localElement = RuleFactory.createIndexed(this.lookupNames[0], paramObject.getClass(), null, paramInteger);
    ObjectRuleList localObjectLifecycleElement = new ObjectRuleList(this, localElement);
    this.objectCache.putRules(paramObject, localObjectLifecycleElement);
    return localObjectLifecycleElement;
  }

  public List<Object> getViewObjects()
  {
    boolean z = debugFlag;
    Object localArrayList = new ArrayList();
    Iterator localIterator = this.viewCache.keys().iterator();
    while (localIterator.hasNext())
    {
      ValueHolder localView = (ValueHolder)localIterator.next();
      ((List)localArrayList).add(localView.getValue());
      if (z) {
        break;
      }
    }
    return (List<Object>)localArrayList;
  }

  final List<RuleSet> getAllBindings()
  {
    Object localArrayList = new ArrayList();
    ((List)localArrayList).addAll(this.activityCache.bindings());
    ((List)localArrayList).addAll(this.viewCache.bindings());
    ((List)localArrayList).addAll(this.objectCache.bindings());
    return (List<RuleSet>)localArrayList;
  }

  final void refreshAll()
  {
    this.taskQueue.checkReady();
    scheduleRefresh(true);
  }

  final void scheduleUpdate()
  {
    this.taskQueue.execute(new UpdateTask(this));
  }

  void applyBindings(Activity paramActivity, JSONObject paramJSONObject)
  {
    this.taskQueue.checkActivity(paramActivity);
    this.taskQueue.checkThread();
    this.bindingSync.beginUpdate(paramJSONObject.optString(this.lookupNames[2]));
    try
    {
      List localList = Enrollment.fromJson(paramJSONObject.getJSONArray(this.lookupNames[3]));
      Integer localInteger = this.viewState.getGeneration();
      this.imageLoader.load(localList, new BindingsLoadedCallback(this, localInteger, localList));
    }
    catch (JSONException localJSONException)
    {
      Logger.infoFallbackThrowable(logTag, this.lookupNames[4], localJSONException);
    }
    this.bindingSync.endUpdate();
  }

  void applyJson(JSONObject paramJSONObject)
  {
    this.bindingSync.applyJson(paramJSONObject);
  }

  void attachLayoutListeners(RuleSet binding, View view)
  {
    this.taskQueue.checkThread();
    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
    if (viewTreeObserver != null)
    {
      GlobalLayoutListener listener = new GlobalLayoutListener(this, binding);
      GlobalLayoutListener previous = this.layoutListeners.put(view, listener);
      if (previous != null) {
        viewTreeObserver.removeOnGlobalLayoutListener(previous);
      }
      viewTreeObserver.addOnGlobalLayoutListener(listener);
      viewTreeObserver.removeOnScrollChangedListener(this.scrollListener);
      viewTreeObserver.addOnScrollChangedListener(this.scrollListener);
    }
    if (binding != null) {
      binding.apply(this.viewState);
    }
    this.bindingSync.endUpdate();
  }

  final void endUpdate()
  {
    this.bindingSync.endUpdate();
  }

  final void onActivityVisible(Activity paramActivity)
  {
    this.taskQueue.setActivity(paramActivity);
    this.taskQueue.post(new ActivityVisibleTask(this));
  }

  void unbindActivity(Activity paramActivity)
  {
    releaseBinding(this.activityCache.getRules(paramActivity), this.activityCache.getBinding(paramActivity));
  }

  /** The tests aimed at the element are no longer in view; its views get their own values back. */
  final void releaseBinding(List<Rule> paramList, RuleSet paramRuleSet)
  {
    if (paramList != null) {
      this.eventBus.removeRecords(this.viewState.recordsFor(paramList));
    }
    if (paramRuleSet != null) {
      this.eventBus.removeRecords(paramRuleSet.toEvent());
      paramRuleSet.release();
    }
  }

  final void handleActivity(Activity paramActivity)
  {
    View localView = paramActivity.getWindow().getDecorView();
    if (this.isEnabledFor(paramActivity))
    {
      RuleSet localRuleSet = this.getActivityBinding(paramActivity);
      this.eventBus.queueRecords(localRuleSet.toEvent());
      this.attachLayoutListeners(localRuleSet, localView);
      return;
    }
    this.eventBus.queueRecords(this.viewState.recordsFor(this.getActivityElements(paramActivity)));
    this.attachLayoutListeners(null, localView);
  }

  final void clearActivity(Activity paramActivity)
  {
    this.taskQueue.releaseActivity(paramActivity);
  }

  void bindTarget(Object paramObject, Activity paramActivity)
  {
    this.enabledByTarget.put(paramObject, this.isEnabledFor(paramActivity));
  }

  void unbindObject(Object paramObject)
  {
    releaseBinding(this.objectCache.getRules(paramObject), this.objectCache.getBinding(paramObject));
  }

  final void onObjectViewChanged(Object paramObject, View paramView, Integer paramInteger)
  {
    this.taskQueue.execute(new ObjectViewTask(this, paramObject, paramView, paramInteger));
  }

  void removeObject(Object paramObject)
  {
    List<Rule> localList = this.objectCache.getRules(paramObject);
    releaseBinding(localList, this.objectCache.remove(paramObject));
  }

  void updateView(ValueHolder holder, View root)
  {
    this.taskQueue.post(new ViewUpdateTask(this, holder, root));
  }

  void removeView(ValueHolder paramView)
  {
    releaseBinding(this.viewCache.getRules(paramView), null);
    this.taskQueue.post(new ViewRemovalTask(this, paramView));
  }

  boolean isEnabledFor(Activity activity)
  {
    return (!this.explicitOnly) || (AppUtils.isExplicitlyEnabled(activity));
  }

  public CommandHandler getCallbacks()
  {
    if (this.callbacks == null) {
      this.callbacks = new WysiwygController(this, null);
    }
    return this.callbacks;
  }

}

package com.mathworks.toolbox.bioinfo.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins models and views: every property change fired by a registered model goes to every
 * registered view, and setModelProperty(name, value) calls the public method "set" + name whose
 * parameter is the value's class on each model that has one (models without it are skipped).
 */
public abstract class AbstractController implements PropertyChangeListener {

    private final List<IView> fRegisteredViews = new ArrayList<IView>();
    private final List<AbstractModel> fRegisteredModels = new ArrayList<AbstractModel>();

    public void addModel(AbstractModel model) {
        fRegisteredModels.add(model);
        model.addPropertyChangeListener(this);
    }

    public void removeModel(AbstractModel model) {
        fRegisteredModels.remove(model);
        model.removePropertyChangeListener(this);
    }

    public void addView(IView view) {
        fRegisteredViews.add(view);
    }

    /** Drops every model and view. */
    public void clear() {
        for (AbstractModel model : new ArrayList<AbstractModel>(fRegisteredModels)) {
            removeModel(model);
        }
        fRegisteredViews.clear();
    }

    /** Forwards a model's property change to every view. */
    public void propertyChange(PropertyChangeEvent evt) {
        for (IView view : new ArrayList<IView>(fRegisteredViews)) {
            view.modelPropertyChange(evt);
        }
    }

    protected void setModelProperty(String propertyName, Object newValue) {
        for (AbstractModel model : new ArrayList<AbstractModel>(fRegisteredModels)) {
            Method method;
            try {
                method = model.getClass().getMethod("set" + propertyName, newValue.getClass());
            } catch (NoSuchMethodException ex) {
                continue;
            }
            try {
                method.invoke(model, newValue);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}

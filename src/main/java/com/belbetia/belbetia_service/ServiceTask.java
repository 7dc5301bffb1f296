/*
 * Builds an instance of a class on its own thread-pool worker by calling the class's no-argument
 * constructor through reflection, gives that worker a Looper, and hands the result back through a
 * Future. The constructor starts this at once via create. get blocks for the instance and, once
 * the task is cancelled, builds a fresh pool and instance. Tasks whose class implements
 * ServiceInterface are entered in ServiceRegistry on create and removed on cancel.
 */
package com.belbetia.belbetia_service;

import android.os.Looper;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;

public class ServiceTask {

    private Class<?> target;
    private String parentName;
    private ExecutorService pool;
    private Future<Object> serviceCaller;
    private boolean implementsServiceInterface;
    /**
     * Creation time in epoch milliseconds, used only to log how long construction took.
     */
    private long started = 0;
    /**
     * The worker thread's Looper, written by that thread when construction starts; null until
     * then.
     */
    private Looper looper;

    public static <T> T getServiceTask(Class<T> target)
    {
        return new ServiceTask(target).get();
    }

    public ServiceTask(Class<?> target)
    {
        this.target = target;
        create();
    }

    public boolean isServiceInterfaceImplemented()
    {
        return implementsServiceInterface;
    }

    public String getParentName()
    {
        return parentName;
    }

    public Class<?> getTarget()
    {
        return target;
    }

    /**
     * Counts as cancelled once the pool is gone or shut down, or before any call was submitted;
     * create and get both rebuild on this condition.
     */
    public boolean isCancelled()
    {
        return pool == null || pool.isShutdown() || serviceCaller == null;
    }

    public Looper getLooper()
    {
        return looper;
    }

    public ServiceTask cancel()
    {
        Log.d(ServiceTask.class, parentName);

        if (pool != null)
        {
            if (!pool.isShutdown())
            {
                pool.shutdown();
            }
        }

        // Called on every cancel, even when the pool was already null.
        AppHelper.reduceTaskThreadIndex();
        pool = null;

        if (implementsServiceInterface)
        {
            ServiceRegistry.unregisterServiceTask(this);
        }

        return this;
    }

    /**
     * Blocks until the worker finishes; an interrupt or a failure is logged and yields null. A
     * cancelled task is rebuilt first, so each get after cancel costs a new pool and a new
     * instance.
     */
    public <T> T get()
    {
        if (!isCancelled())
        {
            try
            {
                return (T)serviceCaller.get();
            } catch (Exception e)
            {
                Log.e(e);
            }
        } else {
            Log.d(ServiceTask.class, "Re-creating service: %s", target.getSimpleName());
            return create().get();
        }
        return null;
    }

    private ServiceTask create()
    {
        // A live task is returned unchanged, so calling create again does not start a second pool.
        if (!isCancelled()) return this;

        implementsServiceInterface = ServiceInterface.class.isAssignableFrom(target);

        started = DateTime.now().getMillis();
        parentName = target.getSimpleName();
        pool = Executors.newFixedThreadPool(AppHelper.getNextThreadIndex());

        try
        {
            serviceCaller = pool.submit(new ServiceCaller(target));
            if (implementsServiceInterface)
            {
                ServiceRegistry.registerServiceTask(this);
            }
        } catch (Exception e)
        {
            Log.e(e);
        }

        return this;
    }

    private class ServiceCaller implements Callable<Object>
    {

        private Class<?> target;
        private Object service;

        public Class<?> getTarget()
        {
            return target;
        }

        public ServiceCaller(Class<?> target)
        {
            this.target = target;
        }

        @Override
        public Object call()
        {
            // Pool threads may be reused, so a Looper is prepared only when this thread lacks one.
            Looper looper = Looper.myLooper();
            if (looper == null) Looper.prepare();
            try
            {

                ServiceTask.this.looper = Looper.myLooper();

                Constructor<?> constructor = target.getDeclaredConstructor();
                // setAccessible lets a private no-argument constructor be used; a class without
                // such a constructor lands in the catch and yields null.
                constructor.setAccessible(true);
                Thread.currentThread().setName(this.target.getSimpleName());
                service = constructor.newInstance();
                Log.d("%s : Service instance created (%s ms)", target.getSimpleName(), DateTime.now().getMillis()-started);
            } catch (InvocationTargetException e) {
                Log.d("%s : Service instance NOT created (%s ms)", target.getSimpleName(), DateTime.now().getMillis()-started);
                Log.e(e);
            }
            catch (Exception e)
            {
                Log.d("%s : Service instance NOT created (%s ms)", target.getSimpleName(), DateTime.now().getMillis()-started);
                Log.e(e);
            }
            return this.service;
        }
    }
}

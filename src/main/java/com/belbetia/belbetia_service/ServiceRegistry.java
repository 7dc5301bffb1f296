/*
 * Keeps static, process-wide sets of live service objects and service tasks, plus a set of their
 * simple class names, and shuts them down by class, by name or all at once. Register and
 * unregister calls add or remove an object together with its simple name, and isRegistered looks
 * only at the name set. A shutdown request either runs at once on the calling thread or is posted
 * to the calling thread's Looper queue to run later. Loops over the registries walk copies,
 * because a shutdown can unregister the object being shut down, as ServiceTask.cancel does.
 */
package com.belbetia.belbetia_service;

import android.os.Handler;
import android.os.Looper;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ServiceRegistry
{

    /**
     * Simple class names of every registered task and service, and the only set isRegistered
     * consults. Because it is a set, two objects with the same simple name share one entry.
     */
    private static HashSet
            <String> regList = new HashSet<String>();

    /**
     * ServiceTask instances, added by ServiceTask.create and removed by ServiceTask.cancel when
     * their target implements ServiceInterface.
     */
    private static HashSet
            <ServiceTask> taskRegistry = new HashSet<ServiceTask>();

    private static HashSet
            <Object> serviceRegistry = new HashSet<Object>();

    /**
     * Objects fired by the latest shutdownAll, cleared at the start of each run and handed out as
     * this same live set by getAllRegisteredServicesBeforeShutDownAll.
     */
    private static HashSet
            <Object> registeredServices = new HashSet<Object>();

    /**
     * Duplicates are ignored: a task already in the set is neither logged nor added again, so its
     * name goes in only once.
     */
    public static void registerServiceTask(ServiceTask serviceTask)
    {
        if (!taskRegistry.contains(serviceTask))
        {
            Log.d(ServiceRegistry.class, serviceTask.getParentName());
            regList.add(serviceTask.getParentName());
            taskRegistry.add(serviceTask);
        }
    }

    public static void unregisterServiceTask(ServiceTask serviceTask)
    {
        if (taskRegistry.contains(serviceTask))
        {
            Log.d(ServiceRegistry.class, serviceTask.getParentName());
            regList.remove(serviceTask.getParentName());
            taskRegistry.remove(serviceTask);
        }
    }

    /**
     * The overloads for BaseService, BaseIntentService, BaseJobIntentService and
     * BaseFirebaseService have identical bodies and all feed the one serviceRegistry set, keyed in
     * regList by the runtime simple class name, so a subclass registers under its own name.
     */
    public static void registerService(BaseService target)
    {
        if (!serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.add(target.getClass().getSimpleName());
            serviceRegistry.add(target);
        }
    }

    public static void unregisterService(BaseService target)
    {
        if (serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.remove(target.getClass().getSimpleName());
            serviceRegistry.remove(target);
        }
    }

    public static void registerService(BaseIntentService target)
    {
        if (!serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.add(target.getClass().getSimpleName());
            serviceRegistry.add(target);
        }
    }

    public static void registerService(BaseJobIntentService target)
    {
        if (!serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.add(target.getClass().getSimpleName());
            serviceRegistry.add(target);
        }
    }

    public static void unregisterService(BaseIntentService target)
    {
        if (serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.remove(target.getClass().getSimpleName());
            serviceRegistry.remove(target);
        }
    }

    public static void unregisterService(BaseJobIntentService target)
    {
        if (serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.remove(target.getClass().getSimpleName());
            serviceRegistry.remove(target);
        }
    }

    public static void registerService(BaseFirebaseService target)
    {
        if (!serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.add(target.getClass().getSimpleName());
            serviceRegistry.add(target);
        }
    }

    public static void unregisterService(BaseFirebaseService target)
    {
        if (serviceRegistry.contains(target))
        {
            Log.d(ServiceRegistry.class, target.getClass().getSimpleName());
            regList.remove(target.getClass().getSimpleName());
            serviceRegistry.remove(target);
        }
    }

    /**
     * Matches by simple name only, so classes in different packages that share a simple name count
     * as the same registration.
     */
    public static boolean isRegistered(Class<?> target)
    {
        return isRegistered(target.getSimpleName());
    }

    public static boolean isRegistered(String parentName)
    {
        return regList.contains(parentName);
    }

    /**
     * Shuts down those listed classes whose names are registered. With isMainThread the work is
     * posted through a Handler on the calling thread's Looper and runs after this method returns;
     * otherwise it runs inline. An empty name set returns at once without creating a Handler.
     */
    public static void shutdownRegisteredServices(final Class<?>[]classList, boolean isMainThread)
    {
        if (regList.isEmpty())
        {
            return;
        }

        try {
            if (isMainThread) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Looper looper = Looper.myLooper();
                        // Prepares a Looper only when the running thread has none, since
                        // Looper.prepare throws on a thread that already has one.
                        if (looper == null) Looper.prepare();
                        ServiceRegistry.shutdown(classList);
                    }
                });
            } else {
                ServiceRegistry.shutdown(classList);
            }
        } catch (Exception e)
        {
            // Exceptions from posting or from an inline shutdown are logged and not rethrown.
            Log.e(ServiceRegistry.class, e);
        }
    }

    public static List<Object> shutdownAllRegisteredServices(boolean isMainThread)
    {
        return ServiceRegistry.shutdownAllRegisteredServices(isMainThread, null);
    }

    public static List<Object> shutdownAllRegisteredServices(boolean isMainThread, final Class<?>[] except)
    {
        return ServiceRegistry.shutdownAllRegisteredServices(isMainThread, false, except);
    }

    /**
     * Returns the list of fired objects only on the inline path. When isMainThread is true the
     * work is posted for later and null is returned, as it also is after a caught exception. A
     * null except array excludes nothing.
     */
    public static List<Object> shutdownAllRegisteredServices(final boolean isMainThread, final boolean onlyServiceTasks, final Class<?>... except)
    {
        try
        {
            if (!isMainThread)
            {
                return ServiceRegistry.shutdownAll(onlyServiceTasks, except);
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Looper looper = Looper.myLooper();
                        if (looper == null) Looper.prepare();
                        ServiceRegistry.shutdownAll(onlyServiceTasks, except);
                    }
                });
            }
        } catch (Exception e)
        {
            Log.e(ServiceRegistry.class, e);
        }
        return null;
    }

    public static HashSet<Object> getAllRegisteredServicesBeforeShutDownAll()
    {
        return registeredServices;
    }

    /**
     * Skips classes whose simple name is not in regList, then shuts down the first object matching
     * each remaining name.
     */
    private static void shutdown(Class<?>[] clazz)
    {
        for (Class<?> c : clazz)
        {
            if (isRegistered(c))
            {
                shutdown(c.getSimpleName());
            }
        }
    }

    /**
     * Turns the excluded classes into simple names so the overload below can compare them with
     * each object's runtime simple name; a null array yields an empty list.
     */
    private static List<Object> shutdownAll(boolean onlyServiceTasks, Class<?>[] exception)
    {
        Log.functionCall(ServiceRegistry.class);

        List<String> excepts = new ArrayList<String>();

        if (exception != null)
        {
            for (Class<?> cls : exception)
            {
                excepts.add(cls.getSimpleName());
            }
        }

        return shutdownAll(onlyServiceTasks, excepts);

    }

    /**
     * Fires shutdown on every service (unless onlyServiceTasks is set) and then on every task
     * whose simple name is not excluded, recording each in both the returned list and
     * registeredServices. Example: services A and B, task C, except [B] and onlyServiceTasks false
     * give A and C, in set iteration order.
     */
    private static List<Object> shutdownAll(boolean onlyServiceTasks, List<String> except)
    {
        Log.functionCall(ServiceRegistry.class);

        List<Object> services = new ArrayList<Object>();

        registeredServices.clear();

        // When the flag is false, registered services are shut down as well. Service tasks are
        // processed either way.
        if (!onlyServiceTasks)
        {
            // Iterates a copy because a shutdown may unregister the object and change
            // serviceRegistry mid-loop.
            for (Object obj : new HashSet<>(serviceRegistry))
            {
                if (except.contains(obj.getClass().getSimpleName()))
                {
                    Log.d(ServiceRegistry.class, "Skipped shutdown: %s", obj.getClass().getSimpleName());
                    continue;
                }
                Log.d(ServiceRegistry.class, "Firing shutdown: %s", obj.getClass().getSimpleName());
                services.add(obj);
                registeredServices.add(obj);
                shutdown(obj);
            }
        }

        for (ServiceTask task : new HashSet<>(taskRegistry))
        {
            if (except.contains(task.getParentName()))
            {
                Log.d(ServiceRegistry.class, "Skipped shutdown: %s", task.getParentName());
                continue;
            }

            Log.d(ServiceRegistry.class, "Firing shutdown: %s", task.getParentName());
            services.add(task);
            registeredServices.add(task);
            shutdown(task);
        }

        return services;
    }

    /**
     * Compares runtime simple names without regard to case. Services are searched before tasks and
     * only the first match is shut down, so when a service and a task are both named X only the
     * service is reached.
     */
    private static void shutdown(String parentName)
    {
        Log.functionCall(ServiceRegistry.class);

        for (Object service : new HashSet<>(serviceRegistry))
        {
            if (parentName.equalsIgnoreCase(service.getClass().getSimpleName()))
            {
                Log.d(ServiceRegistry.class, "Firing shutdown: %s", parentName);
                shutdown(service);
                return;
            }
        }

        for (ServiceTask task : new HashSet<>(taskRegistry))
        {
            if (task.getParentName().equalsIgnoreCase(parentName))
            {
                shutdown(task);
                return;
            }
        }
    }

    /**
     * A task whose target implements ServiceInterface is stopped by calling shutdown on its
     * instance. get() blocks until the worker has built that instance and yields null when
     * construction failed, in which case nothing is called. Other tasks have their pool shut down
     * through cancel, and tasks already cancelled are only logged.
     */
    private static void shutdown(ServiceTask service)
    {
        if (!service.isCancelled())
        {
            if (service.isServiceInterfaceImplemented())
            {
                Log.d(ServiceRegistry.class, "Firing shutdown: %s", service.getParentName());
                Object instance = service.get();
                if (instance != null)
                {
                    ((ServiceInterface)instance).shutdown();
                }
            } else {
                Log.d(ServiceRegistry.class, "Firing service task cancel: %s", service.getParentName());
                service.cancel();
            }
        } else {
            Log.d(ServiceRegistry.class, "Task already cancelled: %s", service.getParentName());
        }
    }

    /**
     * Only BaseIntentService and BaseService receive a shutdown call, with BaseIntentService
     * tested first; an object matching neither check is left as it is.
     */
    private static void shutdown(Object service)
    {
        if (service instanceof BaseIntentService)
        {
            ((BaseIntentService)service).shutdown();
        } else if (service instanceof BaseService)
        {
            ((BaseService)service).shutdown();
        }
    }


}

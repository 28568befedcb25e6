/*
 * Declares twenty-six empty static nested service classes, ServiceContainer0 through
 * ServiceContainer25, each extending PluginContainerService without adding fields or methods. All
 * behavior comes from the plugin loader's base class. The nested classes differ only in their
 * class names, so each is a separate component type that can be declared and started on its own
 * while sharing one implementation.
 */
package com.huawei.ccp.mobile.tv.service;

import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerService;

public class ServiceContainers {
    /**
     * Static nesting means no outer ServiceContainers instance is needed to create it, which
     * matters because the system builds component classes through their no-argument constructor.
     */
    public static class ServiceContainer0 extends PluginContainerService {
    }

    public static class ServiceContainer1 extends PluginContainerService {
    }

    public static class ServiceContainer2 extends PluginContainerService {
    }

    public static class ServiceContainer3 extends PluginContainerService {
    }

    public static class ServiceContainer4 extends PluginContainerService {
    }

    public static class ServiceContainer5 extends PluginContainerService {
    }

    public static class ServiceContainer6 extends PluginContainerService {
    }

    public static class ServiceContainer7 extends PluginContainerService {
    }

    public static class ServiceContainer8 extends PluginContainerService {
    }

    public static class ServiceContainer9 extends PluginContainerService {
    }

    public static class ServiceContainer10 extends PluginContainerService {
    }

    public static class ServiceContainer11 extends PluginContainerService {
    }

    public static class ServiceContainer12 extends PluginContainerService {
    }

    public static class ServiceContainer13 extends PluginContainerService {
    }

    public static class ServiceContainer14 extends PluginContainerService {
    }

    public static class ServiceContainer15 extends PluginContainerService {
    }

    public static class ServiceContainer16 extends PluginContainerService {
    }

    public static class ServiceContainer17 extends PluginContainerService {
    }

    public static class ServiceContainer18 extends PluginContainerService {
    }

    public static class ServiceContainer19 extends PluginContainerService {
    }

    public static class ServiceContainer20 extends PluginContainerService {
    }

    public static class ServiceContainer21 extends PluginContainerService {
    }

    public static class ServiceContainer22 extends PluginContainerService {
    }

    public static class ServiceContainer23 extends PluginContainerService {
    }

    public static class ServiceContainer24 extends PluginContainerService {
    }

    public static class ServiceContainer25 extends PluginContainerService {
    }

}

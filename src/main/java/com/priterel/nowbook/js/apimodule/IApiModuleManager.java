/*
 * Registry contract for adding, removing and looking up API modules, by instance or by name.
 */
package com.priterel.nowbook.js.apimodule;

public interface IApiModuleManager {

    public void addModule(IApiModule apiModule);

    public void removeModule(IApiModule apiModule);

    public void removeModuleByName(String moduleName);

    public IApiModule getModule(String moduleName);

}

/*
 * Contract for setup steps that receive the application instance.
 */
package cn.raldalor.nplhx;

import swb.npi.common.BaseApplication;

public interface AppInitializer {
    void init(BaseApplication app);
}

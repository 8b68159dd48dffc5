/*
 * Empty subclass that declares nothing beyond its ABConnectivityService parent.
 */
package com.dradalor.airbi.applications;

import com.dradalor.airbi.ABConnectivityService;

public class ABConnectivityTurismoFVGService extends ABConnectivityService {

}

package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.Module;

/**
 * counters is read at the same index as modules.
 */
public class ResponseModules extends ResponseBase {

    public Module[] modules;
    public Counter[] counters;
}

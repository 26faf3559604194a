/*
 * Base class that reports each construction, deserialization and finalization of a subclass
 * instance to ClassCreationProfiler under its runtime class name, but only while the profiling log
 * has info enabled. readResolve is final so this bookkeeping cannot be skipped; subclasses
 * customize resolution by overriding doReadResolve.
 */
package dortanor.framework.shared.base.profile;

import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;

import java.io.ObjectStreamException;

public abstract class AbstractClassProfiler {
    
    /**
     * The level is checked on every event, so if it changes at runtime an instance may be added
     * without being freed, or the reverse.
     */
    private static Log _profilingLog = MamLogFactory.getProfilingLog();

    public AbstractClassProfiler() {
        
        if (_profilingLog.isInfoEnabled()) {
            
            ClassCreationProfiler.getInstance().addIntance(this.getClass().getName());
        }
    }

    /** 
     * @throws Throwable
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        if (_profilingLog.isInfoEnabled()) {
            
            ClassCreationProfiler.getInstance().freeIntance(this.getClass().getName());
        }
    }
    
    /**
     * Called by serialization after reading an instance; records it, then returns whatever
     * doReadResolve gives, which replaces the read object.
     */
    protected final Object readResolve() throws ObjectStreamException{
     
        if (_profilingLog.isInfoEnabled()) {
            
            ClassCreationProfiler.getInstance().addIntance(this.getClass().getName());
        }
        return doReadResolve();
    }

    protected Object doReadResolve() throws ObjectStreamException {
        
        return this;
    }
}

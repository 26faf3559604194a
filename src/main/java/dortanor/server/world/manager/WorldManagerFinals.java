/*
 * Shared constants for the world manager package: exception and debug message texts, cache sizes
 * read from SystemParameters, a fixed result-set fetch size, layout name strings and an empty byte
 * array. Being an interface, it offers only public static final values to classes that implement
 * it.
 */
package dortanor.server.world.manager;

import dortanor.common.system.defines.SystemParameters;

interface WorldManagerFinals {

    public static final String 
        EX_OBJECT_IS_NULL = "The object state holder is null",
        EX_CONDITION_IS_NULL = "The condition is null",
        EX_BULK_IS_NULL = "The bulk is null",
        EX_CONNECTION_IS_NULL = "The DB connection is null",
        EX_SQL_SETAUTOCOMMIT = "Failed on setting autocommit ",
        EX_SQL_GETAUTOCOMMIT = "Failed on getting autocommit ",
        EX_NO_DATA_FOUND = "No data found",
        EX_UNKNOWN_CLASS = "Unknown class: ",
        EX_UNKNOWN_ATTRIBUTE = "Unknown attribute: ",
        DEBUG_THROW_EXCEPTION = "Throw exception >>> ",
        DEBUG_EXECUTE = "Execute query: ";
    
    public static final int
        CONTAINER_CACHE_SIZE = SystemParameters.WORLD_CONTAINER_CACHE_SIZE,
        OBJECT_CLASS_CACHE_SIZE = SystemParameters.WORLD_CLASS_CACHE_SIZE,
        RESULT_SET_FETCH_SIZE = 1000,
        LABEL_FUNCTION_CACHE_SIZE = SystemParameters.WORLD_LABEL_FUNCTION_CACHE_SIZE;

    public static final String
        LAYOUT_SINGLE = "single",
        LAYOUT_CONTAINER = "container",
        LAYOUT_LIST_PRIMITIVE = "list_primitive",
        LAYOUT_LIST_OBJECT = "list_object",
        LAYOUT_BLOB = "blobs",
        NO_UNIQUE = "none";
        
    /**
     * One shared zero-length array, so callers needing an empty blob can reuse it instead of
     * allocating.
     */
    public static final byte[] EMPTY_BLOB = new byte[0];
}

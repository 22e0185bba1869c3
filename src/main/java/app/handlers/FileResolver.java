package app.handlers;

import java.io.File;

import app.core3.TaggedDelegate;
import app.keys.CacheKey;

/** Resolves files for keys and writes entries for keys through a {@link TaggedDelegate}. */
public interface FileResolver {
    /**
     * Maps a key to its file; callers get the File handle.
     */
    File resolveFile(CacheKey originalMethodCall);

    /**
     * The entry goes to the given delegate; nothing is returned.
     */
    void writeTo(CacheKey originalMethodCall, TaggedDelegate callbackSink);
}

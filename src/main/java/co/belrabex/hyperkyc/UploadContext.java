/*
 * Mutable holder that groups an upload's coroutine scope, name and file with an optional callback
 * taking a File. The fields are public and start out null.
 */
package co.belrabex.hyperkyc;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.Nullable;

public final class UploadContext {
    public CoroutineScope scope;
    public String name;
    public File file;
    @Nullable
    public Function1<File, Unit> callback;
}

/*
 * Exposes a one-shot event stream and a LiveData state, and each public field points at the same
 * object as its mutable counterpart.
 */
package co.belrabex.hyperkyc;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.jetbrains.annotations.NotNull;

public final class FlowViewModel extends ViewModel {
    @NotNull
    public final MutableSharedFlow mutableEvents;
    @NotNull
    public final MutableSharedFlow events;
    @NotNull
    public final MutableLiveData mutableState;
    @NotNull
    public final MutableLiveData state;

    public FlowViewModel() {
        BufferOverflow bufferOverflow = BufferOverflow.SUSPEND;
        // No replay and no extra buffer: an emit suspends until every current collector takes the
        // event, collectors that subscribe later never see it, and with no collector the event is
        // dropped.
        this.mutableEvents = SharedFlowKt.MutableSharedFlow(0, 0, bufferOverflow);
        this.events = this.mutableEvents;
        this.mutableState = new MutableLiveData();
        this.state = this.mutableState;
    }
}

// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not the real library).
package com.google.android.exoplayer2.trackselection;

/** The track selector the app uses, with its (opaque) selection parameters. */
public class DefaultTrackSelector extends MappingTrackSelector {

    /** Selection constraints. */
    public static final class Parameters {

        private Parameters() {
        }
    }

    /** Builds Parameters. */
    public static final class ParametersBuilder {

        public ParametersBuilder() {
        }

        public Parameters build() {
            return new Parameters();
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void setParameters(Parameters parameters) {
        if (parameters == null) {
            throw new NullPointerException("parameters");
        }
        this.parameters = parameters;
    }
}

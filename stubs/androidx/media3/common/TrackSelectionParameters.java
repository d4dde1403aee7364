// Stand-in for androidx.media3 (not served): the track choices the code gives the player (languages, disabled types, overrides).
package androidx.media3.common;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT_WITHOUT_CONTEXT = new Builder().build();

    public final ImmutableList<String> preferredAudioLanguages;
    public final ImmutableList<String> preferredTextLanguages;
    public final ImmutableSet<Integer> disabledTrackTypes;
    /**
     * TrackGroup has no equals here, so override keys match only the same TrackGroup instance;
     * media3 matches groups by id and formats.
     */
    public final ImmutableMap<TrackGroup, TrackSelectionOverride> overrides;

    protected TrackSelectionParameters(Builder builder) {
        preferredAudioLanguages = builder.preferredAudioLanguages;
        preferredTextLanguages = builder.preferredTextLanguages;
        disabledTrackTypes = ImmutableSet.copyOf(builder.disabledTrackTypes);
        overrides = ImmutableMap.copyOf(builder.overrides);
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof TrackSelectionParameters)) {
            return false;
        }
        TrackSelectionParameters other = (TrackSelectionParameters) obj;
        // Compares only these four fields, where media3 compares every parameter it holds, so
        // parameters that differ elsewhere in media3 count as equal here.
        return preferredAudioLanguages.equals(other.preferredAudioLanguages)
                && preferredTextLanguages.equals(other.preferredTextLanguages)
                && disabledTrackTypes.equals(other.disabledTrackTypes) && overrides.equals(other.overrides);
    }

    @Override
    public int hashCode() {
        return ((preferredAudioLanguages.hashCode() * 31 + preferredTextLanguages.hashCode()) * 31
                + disabledTrackTypes.hashCode()) * 31 + overrides.hashCode();
    }

    public static class Builder {
        private ImmutableList<String> preferredAudioLanguages = ImmutableList.of();
        private ImmutableList<String> preferredTextLanguages = ImmutableList.of();
        private final Set<Integer> disabledTrackTypes = new HashSet<>();
        private final Map<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();

        public Builder() {
        }

        private Builder(TrackSelectionParameters parameters) {
            preferredAudioLanguages = parameters.preferredAudioLanguages;
            preferredTextLanguages = parameters.preferredTextLanguages;
            disabledTrackTypes.addAll(parameters.disabledTrackTypes);
            overrides.putAll(parameters.overrides);
        }

        public Builder setPreferredAudioLanguage(@Nullable String language) {
            preferredAudioLanguages = language == null ? ImmutableList.of() : ImmutableList.of(language);
            return this;
        }

        public Builder setPreferredTextLanguage(@Nullable String language) {
            preferredTextLanguages = language == null ? ImmutableList.of() : ImmutableList.of(language);
            return this;
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.values().removeIf(o -> o.getType() == trackType);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}

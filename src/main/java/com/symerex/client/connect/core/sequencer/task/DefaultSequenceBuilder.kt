/*
 * Binds the sequence builder to SequencerTask, converting tasks with a new DefaultTaskTransformer.
 */
package com.symerex.client.connect.core.sequencer.task

import transformers.DefaultTaskTransformer

class DefaultSequenceBuilder : SequenceBuilder<SequencerTask>(DefaultTaskTransformer())

/*
 * Reply carrying poll results in answers alongside the fields every reply shares.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.PollResult;

public class ResponsePollResults extends ResponseBase {

    public PollResult[] answers;
}

/*
 * Builds the request for the list of security questions: empty parameters posted as JSON, then
 * sent by the caller with execute.
 */
package com.fenvetix.platform.request.login;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

/**
 * 密保问题
 */
public class PasswordSecurityRequestFactory {
    /**
     * The answer's "List" holds QuestionId, QuestionContent, QuestionType, AnswerNote, QuestionFlag.
     */
    public static BusinessRequest getQuestionList() {
        BusinessRequest request = new BusinessRequest();
        request.init("common/getQuestionList.do", new BusinessRequestParams());
        return request;
    }
}

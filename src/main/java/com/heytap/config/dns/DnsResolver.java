package com.heytap.config.dns;

import com.heytap.config.model.Answer;
import com.heytap.config.model.Question;

import java.net.UnknownHostException;

/**
 * Turns a Query into an Answer; failure is signalled by throwing UnknownHostException, not by
 * returning a value.
 */
public interface DnsResolver {

  /**
   * resolve domain name given host, and return the answer.
   *
   * @param query the host to be resolved.
   * @return the answer.
   * @throws UnknownHostException if resolve failed an exception should be thrown.
   */
  Answer resolve(Query query) throws UnknownHostException;

  /**
   * Pairs a Question with the means to answer it.
   */
  interface Query {
    /**
     * @return the Question this query related to.
     */
    Question getQuestion();

    /**
     * @return the answer for the given question.
     * @param question of the Question type
     */
    Answer answer(Question question) throws UnknownHostException;
  }

}

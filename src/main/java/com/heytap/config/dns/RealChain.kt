package com.heytap.config.dns

import com.heytap.config.model.Answer
import com.heytap.config.model.Question
import java.net.UnknownHostException

/**
 * The lookup chain: each answer goes to the interceptor at index, with the rest of the chain
 * behind it. Past the last interceptor the answer is empty and unsuccessful.
 */
class RealChain(
    private val interceptors: List<DnsResolver>,
    private val index: Int,
    private val question: Question,
    val isLocalOnly: Boolean
) : DnsResolver.Query {

    /**
     * The question this step was built with, not the one later passed to answer.
     */
    override fun getQuestion(): Question = question

    @Throws(UnknownHostException::class)
    override fun answer(question: Question): Answer =
        if (index >= interceptors.size) {
            Answer.Builder(question).build()
        } else {
            // Each step builds the rest of the chain, so an interceptor passes the question on by
            // answering it. isLocalOnly is carried through unchanged.
            interceptors[index].resolve(RealChain(interceptors, index + 1, question, isLocalOnly))
        }
}

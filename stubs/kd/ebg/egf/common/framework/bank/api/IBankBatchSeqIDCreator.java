/* Stand-in for the gateway framework: makes the batch sequence ids of a channel. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {
}

/* Stand-in for the gateway framework: makes the detail sequence ids of a channel. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}

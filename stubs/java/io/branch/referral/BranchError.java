// Stand-in for Branch's BranchError: the error a Branch session reports. The stand-in's
// sessions never fail, so none is ever made.
package io.branch.referral;

public class BranchError {
}

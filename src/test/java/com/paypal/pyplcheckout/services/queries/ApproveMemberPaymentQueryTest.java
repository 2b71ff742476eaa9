/*
 * Checks the GraphQL mutation text that ApproveMemberPaymentQuery.INSTANCE.get builds from its two
 * flags, for all four combinations. assertPieces finds where the variable list ends and where the
 * approveMemberPayment field opens. It then requires each optional funding variable to be declared
 * before the first point and passed after the second exactly when its flag is true, with the token
 * always declared first and always passed.
 */
package com.paypal.pyplcheckout.services.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApproveMemberPaymentQueryTest {
    private static final String PRIMARY_DECLARED = "$primaryFundingOptionId: String";
    private static final String PRIMARY_PASSED = "primaryFundingOptionId: $primaryFundingOptionId,";
    private static final String SECONDARY_DECLARED = "$secondaryFundingOptionIds: [String!]";
    private static final String SECONDARY_PASSED = "secondaryFundingOptionIds: $secondaryFundingOptionIds,";

    /** Asserts where each piece stands: declared before the variable list closes, passed after the field opens. */
    private static void assertPieces(String query, boolean primary, boolean secondary) {
        int close = query.indexOf(") {");
        int open = query.indexOf("approveMemberPayment (");
        assertTrue(query.startsWith("mutation APPROVE_MEMBER_PAYMENT(\n    $token: String!"));
        // indexOf gives -1 for absent text, so the > 0 test counts absence as not declared; a
        // declaration found after close also fails.
        assertEquals(primary, query.indexOf(PRIMARY_DECLARED) > 0 && query.indexOf(PRIMARY_DECLARED) < close);
        assertEquals(primary, query.indexOf(PRIMARY_PASSED) > open);
        assertEquals(secondary, query.indexOf(SECONDARY_DECLARED) > 0 && query.indexOf(SECONDARY_DECLARED) < close);
        assertEquals(secondary, query.indexOf(SECONDARY_PASSED) > open);
        assertTrue(query.indexOf("token: $token,") > open);
    }

    @Test
    public void eachFlagDeclaresAndPassesItsVariableOnlyWhenSet() {
        assertPieces(ApproveMemberPaymentQuery.INSTANCE.get(false, false), false, false);
        assertPieces(ApproveMemberPaymentQuery.INSTANCE.get(true, false), true, false);
        assertPieces(ApproveMemberPaymentQuery.INSTANCE.get(false, true), false, true);
        assertPieces(ApproveMemberPaymentQuery.INSTANCE.get(true, true), true, true);
    }
}

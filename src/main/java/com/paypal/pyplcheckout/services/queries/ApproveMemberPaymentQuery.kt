/*
 * Builds the text of the APPROVE_MEMBER_PAYMENT GraphQL mutation. The two optional funding-option
 * variables are declared and passed as arguments only when their flags are set. get supplies the
 * operation header and the opening of the approveMemberPayment call, and getMutation assembles the
 * full text in a fixed order: header start, optional declarations, header end, optional arguments,
 * then the fixed arguments and the selection set. get then strips the shared indentation from the
 * result.
 */
package com.paypal.pyplcheckout.services.queries

object ApproveMemberPaymentQuery {

    /**
     * Each flag controls both the declaration and the use of its variable, so it should match
     * whether the request actually sends that variable. The four declarations in
     * queryVariableStart are always present.
     */
    fun get(
        isPrimaryFundingOptionIdExist: Boolean,
        isSecondaryFundingOptionIdsExist: Boolean
    ): String {
        // trimIndent removes the common leading indentation of the assembled query
        return getMutation(isPrimaryFundingOptionIdExist,
            isSecondaryFundingOptionIdsExist,
            queryVariableStart = """
            mutation APPROVE_MEMBER_PAYMENT(
                ${'$'}token: String!
                ${'$'}selectedAddressId: String
                ${'$'}preferredFundingOptionId: String
                ${'$'}setStickyFiRequired: Boolean
            """,
            queryVariableEnd = """
            ) {
                approveMemberPayment (
            """).trimIndent()
    }

    /**
     * Returns the text without trimming, so only callers that go through get receive
     * indentation-stripped text. queryVariableStart must end just where the optional declarations
     * belong, and queryVariableEnd must open the argument list, because both are spliced in
     * unchanged.
     */
    fun getMutation(
        isPrimaryFundingOptionIdExist: Boolean,
        isSecondaryFundingOptionIdsExist: Boolean,
        queryVariableStart: String,
        queryVariableEnd: String
    ): String {
        // Both accumulators start empty, so with both flags false the header and argument list run
        // straight into the fixed parts with nothing added.
        var queryVariableStartVar = ""
        var queryVariableEndVar = ""
        // With only the primary flag set, the declarations gain "$primaryFundingOptionId: String"
        // and the arguments gain "primaryFundingOptionId: $primaryFundingOptionId,".
        if (isPrimaryFundingOptionIdExist) {
            queryVariableStartVar += "${'$'}primaryFundingOptionId: String"
            // The trailing comma is harmless because commas in GraphQL are insignificant and act
            // like whitespace.
            queryVariableEndVar += "primaryFundingOptionId: ${'$'}primaryFundingOptionId,"
        }
        // When both flags are set, the primary pieces always come first and the secondary text
        // follows with no separator, giving "$primaryFundingOptionId:
        // String$secondaryFundingOptionIds: [String!]". That text is still valid GraphQL because
        // the "$" starts a new token.
        if (isSecondaryFundingOptionIdsExist) {
            // The type is a nullable list whose elements must be non-null strings.
            queryVariableStartVar += "${'$'}secondaryFundingOptionIds: [String!]"
            queryVariableEndVar += "secondaryFundingOptionIds: ${'$'}secondaryFundingOptionIds,"
        }
        // The fixed tail supplies the four always-declared arguments and closes the argument list.
        // It then selects the response fields: payment contingencies (3-D Secure details with card
        // and contingency context, CVV confirmation, SEPA mandate, and bank-account consent or
        // balance needs), the cart with its addresses, amounts and items, the buyer's shipping
        // addresses, and the buyer profile. Any field added here must exist on the server schema,
        // or the whole mutation will be rejected.
        return queryVariableStart + queryVariableStartVar + queryVariableEnd + queryVariableEndVar + """
                    token: ${'$'}token, 
                    selectedAddressId: ${'$'}selectedAddressId, 
                    preferredFundingOptionId: ${'$'}preferredFundingOptionId,
                    setStickyFiRequired: ${'$'}setStickyFiRequired,
                ) { 
                    paymentContingencies {
                        threeDomainSecure {
                          status
                          encryptedId
                          redirectUrl {
                              href
                           }
                           method
                           parameter
                           experience
                        }
                        threeDSContingencyData {
                            name
                            causeName
                            resolution {
                                type
                                resolutionName
                                paymentCard {
                                    id
                                    type
                                    number
                                    encryptedNumber
                                    bankIdentificationNumber
                                    billingAddress { 
                                        country
                                        fullAddress
                                    }
                                    expireYear
                                    expireMonth
                                    currencyCode
                                    cardProductClass
                                    partialFpan
                                } 
                                contingencyContext {
                                    source
                                    reason
                                    referenceId
                                    deviceDataCollectionUrl {
                                        href
                                    } 
                                    jwtSpecification { 
                                        jwtIssuer
                                        jwtOrgUnitId
                                        type
                                        jwtDuration
                                    }
                                }
                            }
                        }
                        confirmCreditCardCvvData {
                            lastFourDigits
                        }
                        sepaMandateAcceptanceNeeded {
                            id
                        }
                        needConsentForBankAccountInfoRetrieval {
                            encryptedId
                        }
                        needRealTimeBalanceForBankAccount {
                            encryptedId
                        }
                    }
                    cart {
                        cartId
                        paymentId
                        billingToken
                        intent
                        returnUrl {
                            href
                        }
                        shippingAddress {
                            firstName
                            lastName
                            line1
                            line2
                            city
                            state
                            postalCode
                            country
                        }
                        billingAddress {
                            firstName
                            lastName
                            line1
                            line2
                            city
                            state
                            postalCode
                            country
                        }
                        amounts {
                            discount {
                                currencyCode
                                currencyValue
                            }
                            handlingFee {
                                currencyCode
                                currencyValue
                            }
                            insurance {
                                currencyCode
                                currencyValue
                            }
                            shipping {
                                currencyCode
                                currencyValue
                            }
                            shippingAndHandling {
                                currencyCode
                                currencyValue
                            }
                            shippingDiscount {
                                currencyCode
                                currencyValue
                            }
                            subtotal {
                                currencyCode
                                currencyValue
                            }
                            tax {
                                currencyCode
                                currencyValue
                            }
                            total {
                                currencyCode
                                currencyValue
                            }
                        }
                        items {
                            description
                            name
                            quantity
                            unitPrice {
                                currencyCode
                                currencyValue
                            }
                            total {
                                currencyCode
                                currencyValue
                            }
                            sku
                            itemOptionSelections {
                                name
                                description
                            }
                        }
                        total {
                            currencyCode
                            currencyValue
                        }
                    }
                    shippingAddresses {
                        isPrimary
                        addressId
                        line1
      	                line2
                        city
                        state
                        postalCode
                        country
                        fullAddress
                        isSelected
                    }       
                    buyer {
                        userId
                        email {
                            stringValue
                        }
                        name {
                            givenName
                            middleName
                            familyName
                        }
                        addresses {
                            fullAddress
                        }
                        phones {
                            number
                        }
                    }
                }
            } 
        """
    }
}

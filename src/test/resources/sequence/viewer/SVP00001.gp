LOCUS       SVP00001                 112 aa            linear   SYN 17-DEC-2026
DEFINITION  Synthetic test protein svp1.
ACCESSION   SVP00001
VERSION     SVP00001.1
KEYWORDS    .
SOURCE      synthetic construct
  ORGANISM  synthetic construct
            other sequences; artificial sequences.
FEATURES             Location/Qualifiers
     source          1..112
     Protein         1..112
                     /product="fused test protein"
ORIGIN
        1 myvtlgqyna kmpesvqlig eirfcfgirr rpvyrhqpsd hfpvhdrsgg wvfgvplqsr
       61 gsmqensqgr vpdlpsldsp kgylprmpwa qarefavkrg egttlvslgv rr
//

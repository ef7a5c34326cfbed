package data_types;

import parser.SnpDiffReader.SnpDetail;

/**
 * A block of significant SNPs of a PLINK results file.
 */
public class PeakWithDetail extends AbstractPeak<SnpDetail> {
	public PeakWithDetail(int start_snp_number) {
		super(start_snp_number);
	}
	
	public double getPValue(SnpDetail snp) {
		return getValue(snp);
	}
}
